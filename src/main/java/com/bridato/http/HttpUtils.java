/*
 * Produces a signed SngAuth authorization header for an HTTP request. createAuthHeader drops blank
 * query values and adds the API key and version pairs. buildQueryString then sorts them with
 * sortPairs and joins them with joinPairs. The method, path, query and secret are hashed with an
 * MD5 digest from the Platform given to the constructor, and padHash left-pads the hex digest to
 * 32 characters. That Platform is the only shared state, used for the digest and by encode.
 */
package com.bridato.http;

import com.bridato.lcc.platform.KeyValuePair;
import com.bridato.lcc.platform.MessageDigest;
import com.bridato.lcc.platform.Platform;

import java.util.Vector;

public class HttpUtils
{
  /**
   * Set once by the constructor; supplies the digest in createAuthHeader and the encoder in
   * encode.
   */
  private Platform platform;
  
  // Builds the SngAuth header; the signature is the MD5 of "method&path&sortedParams" followed by the shared secret.
  public final String createAuthHeader(String httpMethod, String url, KeyValuePair[] queryParams, String authApiKey, String sharedSecret)
  {
    // A null key yields no header at all rather than an unsigned one; an empty key is not caught
    // by this check.
    if (authApiKey == null) {
      return null;
    }
    // Only the path is signed; host, scheme and any query string inside the URL are ignored, so
    // parameters must come through queryParams to be covered by the signature.
    String hostRelativePath = new URI(url).getPath();
    int queryPairsSize = queryParams != null ? queryParams.length : 0;
    Vector nonBlankPairs = new Vector();
    for (int i = 0; i < queryPairsSize; i++) {
      // Null or empty values are left out of the signature, matching joinPairs, which also skips
      // them.
      if ((queryParams[i].getValue() != null) && (queryParams[i].getValue().length() > 0)) {
        nonBlankPairs.addElement(queryParams[i]);
      }
    }
    int nonBlankPairsSize = nonBlankPairs.size();
    // Two extra front slots hold the auth pairs; their position does not matter because
    // buildQueryString sorts the whole array.
    KeyValuePair[] signedPairs = new KeyValuePair[nonBlankPairsSize + 2];
    signedPairs[0] = new KeyValuePair("authApiKey", authApiKey);
    signedPairs[1] = new KeyValuePair("authVersion", "1.0");
    for (int i = 0; i < nonBlankPairsSize; i++) {
      signedPairs[(i + 2)] = ((KeyValuePair)nonBlankPairs.elementAt(i));
    }
    String queryString = buildQueryString(signedPairs);
    
    String requestPath = hostRelativePath;
    // Guarantees a leading slash, e.g. a path of v1/items becomes /v1/items.
    if (requestPath.indexOf('/') != 0) {
      requestPath = "/" + requestPath;
    }
    // The secret is appended with no separator. Example: GET, path /v1/x, params b=2 and a=1, key
    // K gives GET&/v1/x&a=1&authApiKey=K&authVersion=1.0&b=2 followed directly by the secret.
    StringBuffer requestStrBuffer = new StringBuffer();
    requestStrBuffer.append(httpMethod);
    requestStrBuffer.append('&');
    requestStrBuffer.append(requestPath);
    if ((queryString != null) && (queryString.length() > 0))
    {
      requestStrBuffer.append('&');
      requestStrBuffer.append(queryString);
    }
    requestStrBuffer.append(sharedSecret);
    
    // getBytes uses the default charset, so any non-ASCII text in the path, values or secret is
    // hashed as that charset encodes it.
    byte[] requestBytes = requestStrBuffer.toString().getBytes();
    MessageDigest md5Digest = platform.createMessageDigest("MD5");
    md5Digest.update(requestBytes, 0, requestBytes.length);
    byte[] hash = md5Digest.digest();

    StringBuffer authHeaderBuffer = new StringBuffer();
    authHeaderBuffer.append("SngAuth");
    authHeaderBuffer.append(' ');
    authHeaderBuffer.append("authApiKey");
    authHeaderBuffer.append('=');
    authHeaderBuffer.append('"');
    authHeaderBuffer.append(authApiKey);
    authHeaderBuffer.append("\", ");
    authHeaderBuffer.append("authSig");
    authHeaderBuffer.append('=');
    authHeaderBuffer.append('"');
    // The 16-byte MD5 digest is hex-encoded and then padded so the signature has at least 32
    // characters.
    authHeaderBuffer.append(padHash(new String(Hex.encodeHex(hash, false))));
    authHeaderBuffer.append('"');
    authHeaderBuffer.append(',');
    authHeaderBuffer.append(' ');
    authHeaderBuffer.append("authVersion");
    authHeaderBuffer.append('=');
    authHeaderBuffer.append('"');
    authHeaderBuffer.append("1.0");
    authHeaderBuffer.append('"');
    return authHeaderBuffer.toString();
  }
  
  /**
   * Left-pads with '0' up to 32 characters: a 30-character input gains 00 in front, while input of
   * 32 or more characters comes back unchanged because padLen is clamped at zero.
   */
  private static String padHash(String hash)
  {
    int padLen = 32;
    padLen = Math.max(0, padLen - hash.length());
    StringBuffer paddedHash = new StringBuffer(hash);
    char[] pad = new char[padLen];
    for (int i = 0; i < padLen; i++) {
      pad[i] = '0';
    }
    paddedHash.insert(0, pad);
    return paddedHash.toString();
  }
  
  public HttpUtils(Platform platform)
  {
    this.platform = platform;
  }
  
  /**
   * Writes the sorted non-blank pairs back over the leading slots of the caller's array before
   * joining, so the array passed in is modified. When every entry is non-null and non-blank, the
   * whole array ends up sorted by key, then value.
   */
  private String buildQueryString(KeyValuePair[] nameValuePairs)
  {
    int queryPairsSize = nameValuePairs.length;
    Vector nonBlankPairs = new Vector();
    for (int i = 0; i < queryPairsSize; i++) {
      if ((nameValuePairs[i] != null) && (nameValuePairs[i].getValue() != null) && (nameValuePairs[i].getValue().length() > 0)) {
        nonBlankPairs.addElement(nameValuePairs[i]);
      }
    }
    int nonBlankPairsSize = nonBlankPairs.size();
    sortPairs(nonBlankPairs);
    for (int i = 0; i < nonBlankPairsSize; i++) {
      nameValuePairs[i] = ((KeyValuePair)nonBlankPairs.elementAt(i));
    }
    return joinPairs(nameValuePairs, false);
  }
  
  /**
   * Recursive quicksort on the Vector using its first element as pivot. The vector is emptied, its
   * elements split into those ordering at or below the pivot and those above, each side is sorted,
   * and the vector is refilled as below, pivot, above. String.compareTo makes the order
   * case-sensitive, so authApiKey precedes authVersion because A precedes V.
   */
  private void sortPairs(Vector pairsVector)
  {
    int len = pairsVector.size();
    if (len > 1)
    {
      KeyValuePair pivot = (KeyValuePair)pairsVector.elementAt(0);
      pairsVector.removeElementAt(0);
      
      Vector underPivot = new Vector();
      Vector overPivot = new Vector();
      for (int i = 0; i < len - 1; i++)
      {
        KeyValuePair nextPair = (KeyValuePair)pairsVector.elementAt(0);
        pairsVector.removeElementAt(0);
        boolean keyUnderPivot = nextPair.getKey().compareTo(pivot.getKey()) < 0;
        // Ties on key are broken by value, and a pair equal in both goes below the pivot, so
        // duplicates are kept.
        boolean sameKeyValueUnderPivot = (nextPair.getKey().compareTo(pivot.getKey()) == 0) && (nextPair.getValue().compareTo(pivot.getValue()) <= 0);
        if ((keyUnderPivot) || (sameKeyValueUnderPivot)) {
          underPivot.addElement(nextPair);
        } else {
          overPivot.addElement(nextPair);
        }
      }
      sortPairs(underPivot);
      sortPairs(overPivot);
      for (int i = 0; i < underPivot.size(); i++) {
        pairsVector.addElement(underPivot.elementAt(i));
      }
      pairsVector.addElement(pivot);
      for (int i = 0; i < overPivot.size(); i++) {
        pairsVector.addElement(overPivot.elementAt(i));
      }
    }
  }
  
  /**
   * Writes name=value pairs joined by & with no encoding, skipping null or empty values. The
   * trailing & is removed, and an empty string results when nothing was written.
   */
  private String joinPairs(KeyValuePair[] pairs, boolean encodeNameAndValue)
  {
    StringBuffer queryBuffer = new StringBuffer();
    
    int queryPairsSize = pairs.length;
    for (int i = 0; i < queryPairsSize; i++)
    {
      String name = pairs[i].getKey();
      String value = pairs[i].getValue();
      if ((value != null) && (value.length() > 0))
      {
        queryBuffer.append(name);
        queryBuffer.append('=');
        queryBuffer.append(value);
        
        queryBuffer.append('&');
      }
    }
    if (queryBuffer.length() > 0) {
      queryBuffer.deleteCharAt(queryBuffer.length() - 1);
    }
    return queryBuffer.toString();
  }
  
  /**
   * Delegates to the encoder obtained from the platform.
   */
  final String encode(String s)
  {
    return platform.getEncoder().encode(s);
  }
}
