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
    public boolean verify(String str, SSLSession session) {
        try {
            // Index 0 is the peer's own certificate. An SSLException, such as an unverified peer,
            // yields false rather than propagating.
            return verifyHost(str, (X509Certificate) session.getPeerCertificates()[0]);
        } catch (SSLException e) {
            return false;
        }
    }

    public boolean verifyHost(String host, X509Certificate certificate) {
        return isIpAddress(host) ? matchIpSan(host, certificate) : matchDnsName(host, certificate);
    }

     static boolean isIpAddress(String ickyHostnameAsStringAgh) {
        return IP_PATTERN.matcher(ickyHostnameAsStringAgh).matches();
    }

    private boolean matchIpSan(String str, X509Certificate x509Certificate) {
        List<String> subjectAltNamesOfType = getSubjectAltNamesOfType(x509Certificate, ALT_IPA_NAME);
        int size = subjectAltNamesOfType.size();
        int i = 0;
        while (i < size) {
            // This is a plain text comparison, so the host must be written exactly as the
            // certificate entry, apart from the case of hex letters.
            if (!str.equalsIgnoreCase(subjectAltNamesOfType.get(i))) {
                i++;
            } else {
                return true;
            }
        }
        return false;
    }

    private boolean matchDnsName(String str, X509Certificate x509Certificate) {
        // Locale.US keeps case folding independent of the device locale; a Turkish locale, for
        // example, would map "I" to a dotless i.
        String lowerCase = str.toLowerCase(Locale.US);
        List<String> subjectAltNamesOfType = getSubjectAltNamesOfType(x509Certificate, ALT_DNS_NAME);
        int size = subjectAltNamesOfType.size();
        boolean hasDnsNames = false;
        int i = 0;
        while (i < size) {
            if (!matchDomain(lowerCase, subjectAltNamesOfType.get(i))) {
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
            X500Principal subjectPrincipal = x509Certificate.getSubjectX500Principal();
            String commonName = new X500NameParser(subjectPrincipal).findValue("cn");
            // If findValue returns null, the host stays unmatched.
            if (commonName != null) {
                return matchDomain(lowerCase, commonName);
            }
        }
        return false;
    }

    public static List<String> getSubjectAltHosts(X509Certificate certificate) {
        List<String> subjectAltNamesOfType = getSubjectAltNamesOfType(certificate, ALT_IPA_NAME);
        List<String> subjectAltNamesOfType2 = getSubjectAltNamesOfType(certificate, ALT_DNS_NAME);
        List<String> arrayList = new ArrayList<>(subjectAltNamesOfType.size() + subjectAltNamesOfType2.size());
        arrayList.addAll(subjectAltNamesOfType);
        arrayList.addAll(subjectAltNamesOfType2);
        return arrayList;
    }

    private static List<String> getSubjectAltNamesOfType(X509Certificate x509Certificate, int i) {
        List<String> arrayList = new ArrayList<>();
        try {
            // Each entry is a two-item list of an Integer type tag and a value, and for types 2
            // and 7 the value is a String. A null collection means the certificate has no
            // alternative-name extension.
            Collection<List<?>> subjectAlternativeNames = x509Certificate.getSubjectAlternativeNames();
            if (subjectAlternativeNames == null) {
                return Collections.emptyList();
            }
            for (List<?> list : subjectAlternativeNames) {
                // Short or malformed entries are skipped rather than failing the whole lookup.
                if (list != null && list.size() >= 2) {
                    Integer num = (Integer) list.get(0);
                    if (num != null && num.intValue() == i) {
                        String str = (String) list.get(1);
                        if (str != null) {
                            arrayList.add(str);
                        }
                    }
                }
            }
            return arrayList;
        } catch (CertificateParsingException e) {
            // An unparsable extension gives no names, so callers see no match instead of an
            // exception.
            return Collections.emptyList();
        }
    }

    // Matches a hostname against a pattern that may start with a single "*." wildcard label
    private boolean matchDomain(String dom1, String dom2) {
        // Rejects an empty host or pattern, one starting with a dot, or one ending in two dots.
        if (dom1 == null || dom1.length() == 0 || dom1.startsWith(".") || dom1.endsWith("..") || dom2 == null || dom2.length() == 0 || dom2.startsWith(".") || dom2.endsWith("..")) {
            return false;
        }
        // A trailing dot makes absolute and relative forms equal: "example.com" and "example.com."
        // both become "example.com.".
        if (!dom1.endsWith(".")) {
            dom1 = dom1 + '.';
        }
        if (!dom2.endsWith(".")) {
            dom2 = dom2 + '.';
        }
        // Only the pattern needs lowercasing here, because matchDnsName already lowercased the
        // host.
        dom2 = dom2.toLowerCase(Locale.US);
        if (!dom2.contains("*")) {
            return dom1.equals(dom2);
        }
        // A wildcard is accepted only as the whole first label, only once, and never as the bare
        // pattern "*.". Requiring the host to be at least as long as the pattern makes
        // "example.com." fail against "*.example.com.".
        if (!dom2.startsWith("*.") || dom2.indexOf('*', 1) != -1 || dom1.length() < dom2.length() || "*.".equals(dom2)) {
            return false;
        }
        // Drops the star, so "*.example.com." becomes ".example.com.".
        String substring = dom2.substring(1);
        if (!dom1.endsWith(substring)) {
            return false;
        }
        int length = dom1.length() - substring.length();
        return length <= 0 || dom1.lastIndexOf('.', length - 1) == -1;
    }
}
