/*
 * Checks whether an X.509 certificate is revoked by downloading the CRL named in the certificate's
 * CRL distribution points extension. isCertRevoked calls loadCRL. loadCRL walks the distribution
 * points, records each URI in cdp, fetches the first URI through connectSSL and parses the
 * response with the shared certificate factory. The parsed CRL must verify against the issuer
 * certificate given to the constructor, name the same issuer and not be past its next update
 * before its entries are read. Any failure that reaches isCertRevoked as a CRLException becomes
 * the string "NETWORK ISSUE" rather than an exception.
 */
package com.lorvaren.msamb.dsc;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import sun.security.x509.CRLDistributionPointsExtension;
import sun.security.x509.DistributionPoint;
import sun.security.x509.GeneralName;
import sun.security.x509.X509CRLImpl;
import sun.security.x509.X509CertImpl;

public class CRLManager {

    /**
     * Created once per instance with the type name "x.509" and used by every loadCRL call; it
     * stays null if that lookup throws.
     */
    private CertificateFactory certificateFactory;
    /**
     * CRL distribution point URL taken from the certificate's extension
     */
    private String cdp;
    /**
     * Certificate of the CA that issued the checked certificate: only a CRL
     * signed with its key is taken
     */
    private X509Certificate issuer;

    public CRLManager() {
        try {
            certificateFactory = CertificateFactory.getInstance("x.509");
        } catch (CertificateException ce) {
            ce.printStackTrace();
        }
    }

    /**
     * loadCRL verifies the downloaded CRL with this issuer's public key; the no-argument
     * constructor leaves the issuer null.
     */
    public CRLManager(X509Certificate issuer) {
        this();
        this.issuer = issuer;
    }

    public X509CRLImpl loadCRL(X509Certificate certificate) throws CRLException {
        // The cast runs before the try block, so a certificate of another implementation class
        // throws ClassCastException straight to the caller instead of a CRLException.
        X509CertImpl certificateImpl = (X509CertImpl) certificate;
        CRLDistributionPointsExtension crlDistributionPointsExtension = certificateImpl
                .getCRLDistributionPointsExtension();
        X509CRLImpl crlImpl = null;
        // Without the extension there is nothing to fetch and the method returns null, which
        // isCertRevoked reports as "NETWORK ISSUE".
        if (crlDistributionPointsExtension != null) {
            try {
                List<DistributionPoint> list = crlDistributionPointsExtension
                        .get("points");
                for (DistributionPoint distributionPoint : list) {
                    for (GeneralName generalName : distributionPoint.getFullName().names()) {
                        // In case of different name settings like DNSName, RFC822Name,
                        // IPAddress e.t,c. corresponding parsing rules should be added.
                        // In our case, we have to deal with only URIName settings;
                        String generalNameString = generalName.toString();
                        if (generalNameString.startsWith("URIName: ")) {
                            // Strips the 9-character "URIName: " prefix from the name's string
                            // form, leaving only the URI.
                            String crlURLString = generalNameString.substring(9);

                            // Runs for every URI name, so cdp ends up holding the last URI listed,
                            // even when an earlier one supplied the CRL.
                            this.setCdp(crlURLString);

                            // Only the first URI is downloaded; once a CRL is parsed, later
                            // distribution points are only recorded in cdp.
                            if (crlImpl == null) {
                                InputStream crlInputStream = connectSSL(crlURLString);
                                try {
                                    crlImpl = (X509CRLImpl) certificateFactory
                                            .generateCRL(crlInputStream);
                                    // only the issuer's own, current CRL tells the status
                                    crlImpl.verify(issuer.getPublicKey());
                                    // Rejects a CRL whose issuer differs from the certificate's
                                    // issuer or whose nextUpdate has passed; a CRL with no
                                    // nextUpdate passes the freshness test.
                                    if (!crlImpl.getIssuerX500Principal().equals(certificate.getIssuerX500Principal())
                                            || crlImpl.getNextUpdate() != null && crlImpl.getNextUpdate().before(new Date())) {
                                        throw new CRLException("The CRL is not the issuer's current CRL.");
                                    }
                                } finally {
                                    // Closes the stream from connectSSL whether parsing and the
                                    // checks succeed or throw.
                                    crlInputStream.close();
                                }
                            }
                        }
                    }
                }
                return crlImpl;
            } catch (Exception ex) {
                // Download, parsing, signature and freshness failures are all wrapped in one
                // CRLException, so callers cannot tell them apart by type.
                throw new CRLException(ex);
            }
        }
        return crlImpl;
    }

    /**
     * Opens the URL and returns its response stream, which the caller must close. A URL containing
     * "https" anywhere is cast to HttpsURLConnection, and any other URL uses the generic
     * connection. Any IOException, including a malformed URL, is printed and rethrown as
     * CRLException.
     */
    public InputStream connectSSL(String url) throws CRLException {
        InputStream obIs = null;

        try {
            URL obUrl = new URL(url);
            if (url.contains("https")) {
                HttpsURLConnection urlConn = (HttpsURLConnection) obUrl.openConnection();
                urlConn.connect();
                obIs = urlConn.getInputStream();
            } else {
                URLConnection urlConn = obUrl.openConnection();
                urlConn.setDoInput(true);
                urlConn.connect();
                obIs = urlConn.getInputStream();
            }
        } catch (IOException io) {
            io.printStackTrace();
            throw new CRLException(io);
        }
        return obIs;
    }

    public String getCdp() {
        return cdp;
    }

    public void setCdp(String cdp) {
        this.cdp = cdp;
    }

    /**
     * Takes X509Certificate as a parameter and returns its revocation status
     * 
     * @param obCert
     * @return "REVOKED", "NOT REVOKED" or "NETWORK ISSUE"
     */
    public String isCertRevoked(X509Certificate obCert) {
        try {
            X509CRLImpl obCrlImpl = this.loadCRL(obCert);
            // Null means the certificate had no distribution point with a URI name.
            if (obCrlImpl == null) {
                return "NETWORK ISSUE";
            }
            // Looks the certificate up among the CRL's revoked entries; no entry means it is not
            // revoked.
            X509CRLEntry obCrlEntry = obCrlImpl.getRevokedCertificate(obCert);
            if (obCrlEntry == null) {
                return "NOT REVOKED";
            } else {
                return "REVOKED";
            }
        } catch (CRLException ce) {
            ce.printStackTrace();
        }
        // A caught CRLException, including a failed signature or a stale CRL, also ends here as
        // "NETWORK ISSUE".
        return "NETWORK ISSUE";
    }
}
