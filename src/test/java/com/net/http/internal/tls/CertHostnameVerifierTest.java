/*
 * Checks CertHostnameVerifier.INSTANCE.verifyHost against two PEM certificates read from the
 * classpath. The tests cover wildcard matching of DNS names, exact matching of IP addresses, and
 * when the common name counts.
 */
package com.net.http.internal.tls;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * wildcard.pem: CN=example.org with the names dns:*.example.org and ip:10.0.0.1;
 * cn-only.pem: CN=www.example.org and no alternative names. Both made with keytool.
 */
public class CertHostnameVerifierTest {

    private static final CertHostnameVerifier VERIFIER = CertHostnameVerifier.INSTANCE;

    private static X509Certificate cert(String name) throws Exception {
        // The relative name resolves within this class's package, so the PEM files must sit beside
        // it among the test resources.
        try (InputStream in = CertHostnameVerifierTest.class.getResourceAsStream(name)) {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    @Test
    public void wildcardDnsNameMatchesExactlyOneLabel() throws Exception {
        X509Certificate wildcard = cert("wildcard.pem");
        assertTrue(VERIFIER.verifyHost("a.example.org", wildcard));
        // The wildcard stands for exactly one label: a.b.example.org has two labels in its place
        // and example.org has none.
        assertFalse(VERIFIER.verifyHost("a.b.example.org", wildcard));
        assertFalse(VERIFIER.verifyHost("example.org", wildcard));
    }

    @Test
    public void ipAddressNameMatchesOnlyItsExactAddress() throws Exception {
        X509Certificate wildcard = cert("wildcard.pem");
        assertTrue(VERIFIER.verifyHost("10.0.0.1", wildcard));
        assertFalse(VERIFIER.verifyHost("10.0.0.2", wildcard));
        assertFalse(VERIFIER.verifyHost("10.0.0.10", wildcard));
    }

    @Test
    public void commonNameCountsOnlyWithoutDnsNames() throws Exception {
        assertTrue(VERIFIER.verifyHost("www.example.org", cert("cn-only.pem")));
        assertFalse(VERIFIER.verifyHost("other.example.org", cert("cn-only.pem")));
        // wildcard.pem's CN is example.org, but its dNSName entry decides.
        assertFalse(VERIFIER.verifyHost("example.org", cert("wildcard.pem")));
    }
}
