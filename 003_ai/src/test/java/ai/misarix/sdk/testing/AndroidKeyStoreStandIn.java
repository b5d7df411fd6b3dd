package ai.misarix.sdk.testing;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * TEST-ONLY stand-in, not part of the library: never shipped, lives in the test sources only.
 *
 * Stand-in for Android's "AndroidKeyStore" JCA provider (absent under Robolectric).
 * Supports what the SDK uses: KeyStore "AndroidKeyStore" (load(null), containsAlias, getKey(alias, null),
 * deleteEntry, aliases) and KeyGenerator "AES" initialised with an android.security.keystore.KeyGenParameterSpec.
 * Keys are plain in-memory AES SecretKeySpecs, so Cipher.getInstance("AES/GCM/NoPadding") from any regular provider
 * (Conscrypt or SunJCE) encrypts/decrypts with them. Only java.* types are referenced (the spec is read by reflection),
 * so the provider works whichever class loader (app or Robolectric sandbox) loaded it.
 * Not modelled: non-exportable keys (getEncoded() returns bytes here), purposes/block-mode/IV-randomisation enforcement,
 * user authentication, EC/RSA key pairs, persistence across processes.
 */
public final class AndroidKeyStoreStandIn extends Provider {
  public static final String NAME = "AndroidKeyStore";
  /**
   * One key store, shared by every KeyStore.getInstance("AndroidKeyStore") like the device's, also by KeyStore
   * objects that the code under test made with an earlier provider instance and keeps.
   */
  static final Map<String, SecretKey> keys = new ConcurrentHashMap<>();

  public AndroidKeyStoreStandIn() {
    super(NAME, "1.0", "In-memory test stand-in for AndroidKeyStore");
    putService(new Service(this, "KeyStore", NAME, Spi.class.getName(), null, null) {
      @Override public Object newInstance(Object ignored) { return new Spi(); }
    });
    putService(new Service(this, "KeyGenerator", "AES", AesGenerator.class.getName(), null, null) {
      @Override public Object newInstance(Object ignored) { return new AesGenerator(); }
    });
  }

  /** Puts a fresh instance with an empty key store in place: call before the code under test touches the key store. */
  public static synchronized void install() {
    Security.removeProvider(NAME);
    keys.clear();
    Security.addProvider(new AndroidKeyStoreStandIn());
  }

  public static final class Spi extends java.security.KeyStoreSpi {
    Spi() { }

    @Override public void engineLoad(InputStream stream, char[] password) {
      if (stream != null) throw new IllegalArgumentException("InputStream not supported");
    }
    @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException("Can not serialize AndroidKeyStore to OutputStream"); }
    @Override public Key engineGetKey(String alias, char[] password) { return keys.get(alias); }
    @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
      if (!(key instanceof SecretKey)) throw new KeyStoreException("stand-in holds secret keys only");
      keys.put(alias, (SecretKey) key);
    }
    @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException { throw new KeyStoreException("Operation not supported because key encoding is unknown"); }
    @Override public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException { throw new KeyStoreException("stand-in holds secret keys only"); }
    @Override public void engineDeleteEntry(String alias) { keys.remove(alias); }
    @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
    @Override public Certificate engineGetCertificate(String alias) { return null; }
    @Override public Date engineGetCreationDate(String alias) { return null; }
    @Override public Enumeration<String> engineAliases() { return Collections.enumeration(keys.keySet()); }
    @Override public boolean engineContainsAlias(String alias) { return keys.containsKey(alias); }
    @Override public int engineSize() { return keys.size(); }
    @Override public boolean engineIsKeyEntry(String alias) { return keys.containsKey(alias); }
    @Override public boolean engineIsCertificateEntry(String alias) { return false; }
    @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
  }

  public static final class AesGenerator extends KeyGeneratorSpi {
    private String alias;
    private int bits;
    private SecureRandom random = new SecureRandom();
    AesGenerator() { }

    @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom rnd) throws InvalidAlgorithmParameterException {
      if (params == null || !params.getClass().getName().equals("android.security.keystore.KeyGenParameterSpec"))
        throw new InvalidAlgorithmParameterException("Cannot initialize without a android.security.keystore.KeyGenParameterSpec parameter");
      alias = (String) call(params, "getKeystoreAlias");
      int size = (Integer) call(params, "getKeySize");
      bits = size == -1 ? 128 : size; // Android's default AES key size
      if (bits != 128 && bits != 192 && bits != 256) throw new InvalidAlgorithmParameterException("Unsupported key size: " + bits);
      if (rnd != null) random = rnd;
    }
    @Override protected void engineInit(SecureRandom rnd) { throw new IllegalStateException("Cannot initialize without a android.security.keystore.KeyGenParameterSpec parameter"); }
    @Override protected void engineInit(int keysize, SecureRandom rnd) { throw new UnsupportedOperationException("Cannot initialize without a android.security.keystore.KeyGenParameterSpec parameter"); }
    @Override protected SecretKey engineGenerateKey() {
      if (alias == null) throw new IllegalStateException("Not initialized");
      byte[] b = new byte[bits / 8];
      random.nextBytes(b);
      SecretKey key = new SecretKeySpec(b, "AES");
      keys.put(alias, key);
      return key;
    }
    private static Object call(Object target, String method) throws InvalidAlgorithmParameterException {
      try {
        Method m = target.getClass().getMethod(method);
        return m.invoke(target);
      } catch (ReflectiveOperationException e) {
        throw new InvalidAlgorithmParameterException(e);
      }
    }
  }
}
