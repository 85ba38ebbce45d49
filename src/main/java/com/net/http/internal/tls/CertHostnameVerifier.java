/*
 * Decides whether a TLS peer's leaf certificate is valid for a host name. verify takes the first
 * peer certificate and passes it to verifyHost. verifyHost sends IP literals to a case-insensitive
 * match against iPAddress alternative names, and all other hosts to matchDnsName. matchDnsName
 * tries each dNSName entry with matchDomain, which allows one leading "*." label, and falls back
 * to the subject common name only when there are no dNSName entries. The class keeps no mutable
 * state, so the one shared INSTANCE serves every caller.
 */
package com.net.http.internal.tls;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;

public final class CertHostnameVerifier implements HostnameVerifier {
    public static final CertHostnameVerifier INSTANCE = new CertHostnameVerifier();
    private static final Pattern IP_PATTERN = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    // Subject alternative name types: 2 = dNSName, 7 = iPAddress
    private static final int ALT_DNS_NAME = 2;
    private static final int ALT_IPA_NAME = 7;

    private CertHostnameVerifier() {
    }

    @Override
    public boolean verify(String host, SSLSession session) {
        try {
            // Index 0 is the peer's own certificate. An SSLException, such as an unverified peer,
            // yields false rather than propagating.
            return verifyHost(host, (X509Certificate) session.getPeerCertificates()[0]);
        } catch (SSLException e) {
            return false;
        }
    }

    public boolean verifyHost(String host, X509Certificate certificate) {
        return isIpAddress(host) ? matchIpSan(host, certificate) : matchDnsName(host, certificate);
    }

     static boolean isIpAddress(String host) {
        return IP_PATTERN.matcher(host).matches();
    }

    private boolean matchIpSan(String host, X509Certificate certificate) {
        List<String> ipNames = getSubjectAltNamesOfType(certificate, ALT_IPA_NAME);
        int size = ipNames.size();
        int i = 0;
        while (i < size) {
            // This is a plain text comparison, so the host must be written exactly as the
            // certificate entry, apart from the case of hex letters.
            if (!host.equalsIgnoreCase(ipNames.get(i))) {
                i++;
            } else {
                return true;
            }
        }
        return false;
    }

    private boolean matchDnsName(String host, X509Certificate certificate) {
        // Locale.US keeps case folding independent of the device locale; a Turkish locale, for
        // example, would map "I" to a dotless i.
        String lowerHost = host.toLowerCase(Locale.US);
        List<String> dnsNames = getSubjectAltNamesOfType(certificate, ALT_DNS_NAME);
        int size = dnsNames.size();
        boolean hasDnsNames = false;
        int i = 0;
        while (i < size) {
            if (!matchDomain(lowerHost, dnsNames.get(i))) {
                i++;
                // Set only when an entry fails; a match returns at once, so reaching the fallback
                // with this still false means the certificate had no dNSName entries.
                hasDnsNames = true;
            } else {
                return true;
            }
        }
        // Fall back to the subject's common name only when no DNS names are present
        if (!hasDnsNames) {
            X500Principal subjectPrincipal = certificate.getSubjectX500Principal();
            String commonName = new X500NameParser(subjectPrincipal).findValue("cn");
            // If findValue returns null, the host stays unmatched.
            if (commonName != null) {
                return matchDomain(lowerHost, commonName);
            }
        }
        return false;
    }

    public static List<String> getSubjectAltHosts(X509Certificate certificate) {
        List<String> ipNames = getSubjectAltNamesOfType(certificate, ALT_IPA_NAME);
        List<String> dnsNames = getSubjectAltNamesOfType(certificate, ALT_DNS_NAME);
        List<String> hosts = new ArrayList<>(ipNames.size() + dnsNames.size());
        hosts.addAll(ipNames);
        hosts.addAll(dnsNames);
        return hosts;
    }

    private static List<String> getSubjectAltNamesOfType(X509Certificate certificate, int type) {
        List<String> names = new ArrayList<>();
        try {
            // Each entry is a two-item list of an Integer type tag and a value, and for types 2
            // and 7 the value is a String. A null collection means the certificate has no
            // alternative-name extension.
            Collection<List<?>> subjectAlternativeNames = certificate.getSubjectAlternativeNames();
            if (subjectAlternativeNames == null) {
                return Collections.emptyList();
            }
            for (List<?> entry : subjectAlternativeNames) {
                // Short or malformed entries are skipped rather than failing the whole lookup.
                if (entry != null && entry.size() >= 2) {
                    Integer entryType = (Integer) entry.get(0);
                    if (entryType != null && entryType.intValue() == type) {
                        String name = (String) entry.get(1);
                        if (name != null) {
                            names.add(name);
                        }
                    }
                }
            }
            return names;
        } catch (CertificateParsingException e) {
            // An unparsable extension gives no names, so callers see no match instead of an
            // exception.
            return Collections.emptyList();
        }
    }

    // Matches a hostname against a pattern that may start with a single "*." wildcard label
    private boolean matchDomain(String host, String pattern) {
        // Rejects an empty host or pattern, one starting with a dot, or one ending in two dots.
        if (host == null || host.length() == 0 || host.startsWith(".") || host.endsWith("..") || pattern == null || pattern.length() == 0 || pattern.startsWith(".") || pattern.endsWith("..")) {
            return false;
        }
        // A trailing dot makes absolute and relative forms equal: "example.com" and "example.com."
        // both become "example.com.".
        if (!host.endsWith(".")) {
            host = host + '.';
        }
        if (!pattern.endsWith(".")) {
            pattern = pattern + '.';
        }
        // Only the pattern needs lowercasing here, because matchDnsName already lowercased the
        // host.
        pattern = pattern.toLowerCase(Locale.US);
        if (!pattern.contains("*")) {
            return host.equals(pattern);
        }
        // A wildcard is accepted only as the whole first label, only once, and never as the bare
        // pattern "*.". Requiring the host to be at least as long as the pattern makes
        // "example.com." fail against "*.example.com.".
        if (!pattern.startsWith("*.") || pattern.indexOf('*', 1) != -1 || host.length() < pattern.length() || "*.".equals(pattern)) {
            return false;
        }
        // Drops the star, so "*.example.com." becomes ".example.com.".
        String suffix = pattern.substring(1);
        if (!host.endsWith(suffix)) {
            return false;
        }
        int prefixLength = host.length() - suffix.length();
        return prefixLength <= 0 || host.lastIndexOf('.', prefixLength - 1) == -1;
    }
}
