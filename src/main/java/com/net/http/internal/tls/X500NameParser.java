/*
 * Reads attribute values out of an X.500 distinguished name in its RFC 2253 form, as
 * CertHostnameVerifier needs for the certificate's common name.
 */
package com.net.http.internal.tls;

import javax.security.auth.x500.X500Principal;

public final class X500NameParser {

    private final String mName;

    public X500NameParser(X500Principal principal) {
        mName = principal.getName(X500Principal.RFC2253);
    }

    /**
     * Returns the first (most specific) value of the attribute type, ignoring case, or null when
     * the name has none. Escapes and quotes are removed from the value.
     */
    public String findValue(String attributeType) {
        int pos = 0;
        int length = mName.length();
        while (pos < length) {
            int equals = mName.indexOf('=', pos);
            if (equals < 0) {
                return null;
            }
            String type = mName.substring(pos, equals).trim();
            StringBuilder value = new StringBuilder();
            boolean quoted = false;
            int i = equals + 1;
            for (; i < length; i++) {
                char c = mName.charAt(i);
                if (c == '\\' && i + 1 < length) {
                    value.append(mName.charAt(++i));
                } else if (c == '"') {
                    quoted = !quoted;
                } else if (!quoted && (c == ',' || c == ';' || c == '+')) {
                    break;
                } else {
                    value.append(c);
                }
            }
            if (type.equalsIgnoreCase(attributeType)) {
                return value.toString().trim();
            }
            pos = i + 1;
        }
        return null;
    }
}
