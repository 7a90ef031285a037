// Stand-in for the phone's key store (not to be had here): a JCA provider named
// "AndroidKeyStore" holding secret keys in memory, with an AES KeyGenerator that takes a
// KeyGenParameterSpec (StrongBox only when `strongBox` says the phone has one). invalidate()
// models a key the phone invalidated (new fingerprint): Cipher.init then throws
// KeyPermanentlyInvalidatedException. The start command and the tests install it.
package keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.StrongBoxUnavailableException;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyStoreSpi;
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

import javax.crypto.CipherSpi;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {
    static final Map<String, SecretKey> keys = new ConcurrentHashMap<>();
    /** Whether the phone's key store has a StrongBox chip. */
    public static boolean strongBox;

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the Android key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", Generator.class.getName());
        // JCA's delayed provider selection reaches this cipher for invalidated keys only.
        put("Cipher.AES/GCM/NoPadding", InvalidatedCipher.class.getName());
        put("Cipher.AES/GCM/NoPadding SupportedKeyClasses", InvalidatedKey.class.getName());
    }

    /** The phone invalidates the key (e.g. a new fingerprint was enrolled). */
    public static void invalidate(String alias) {
        keys.replace(alias, new InvalidatedKey());
    }

    /** Installs the provider with an empty key store. */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        // Above Bouncy Castle (whose cipher would take any SecretKey), as the phone puts its own.
        int bc = java.util.Arrays.asList(Security.getProviders()).indexOf(Security.getProvider("BC"));
        Security.insertProviderAt(new AndroidKeyStoreProvider(), bc + 1);
        keys.clear();
        strongBox = false;
    }

    /** A key made with a KeyGenParameterSpec, which it keeps (what the phone's KeyInfo tells). */
    public static final class StoredKey extends SecretKeySpec {
        public final KeyGenParameterSpec spec;

        StoredKey(byte[] bytes, KeyGenParameterSpec spec) {
            super(bytes, "AES");
            this.spec = spec;
        }
    }

    public static final class InvalidatedKey implements SecretKey {
        public String getAlgorithm() { return "AES"; }
        public String getFormat() { return null; }
        public byte[] getEncoded() { return null; }
    }

    public static final class InvalidatedCipher extends CipherSpi {
        protected void engineInit(int mode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
            throw new KeyPermanentlyInvalidatedException();
        }
        protected void engineInit(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random) throws java.security.InvalidKeyException {
            engineInit(mode, key, random);
        }
        protected void engineInit(int mode, Key key, AlgorithmParameters params, SecureRandom random) throws java.security.InvalidKeyException {
            engineInit(mode, key, random);
        }
        protected void engineSetMode(String mode) { }
        protected void engineSetPadding(String padding) { }
        protected int engineGetBlockSize() { return 16; }
        protected int engineGetOutputSize(int inputLen) { throw new IllegalStateException(); }
        protected byte[] engineGetIV() { return null; }
        protected AlgorithmParameters engineGetParameters() { return null; }
        protected byte[] engineUpdate(byte[] in, int off, int len) { throw new IllegalStateException(); }
        protected int engineUpdate(byte[] in, int off, int len, byte[] out, int outOff) { throw new IllegalStateException(); }
        protected byte[] engineDoFinal(byte[] in, int off, int len) { throw new IllegalStateException(); }
        protected int engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff) { throw new IllegalStateException(); }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            return keys.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            keys.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(keys.keySet());
        }

        @Override
        public int engineSize() {
            return keys.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return keys.containsKey(alias);
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            keys.put(alias, (SecretKey) key);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }

    public static final class Generator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom secureRandom) {
            // A spec of another class fails here with ClassCastException, where the phone's
            // generator throws InvalidAlgorithmParameterException.
            spec = (KeyGenParameterSpec) params;
            if (secureRandom != null) {
                random = secureRandom;
            }
        }

        @Override
        protected void engineInit(SecureRandom secureRandom) {
            throw new UnsupportedOperationException("KeyGenParameterSpec required");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom secureRandom) {
            throw new UnsupportedOperationException("KeyGenParameterSpec required");
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // An unset key size gives 256 bits here, where the phone's AES generator defaults to
            // 128.
            byte[] bytes = new byte[(spec.getKeySize() > 0 ? spec.getKeySize() : 256) / 8];
            if (spec.isStrongBoxBacked() && !strongBox) {
                throw new StrongBoxUnavailableException();
            }
            random.nextBytes(bytes);
            // This key gives its bytes from getEncoded, where a key of the phone's key store gives
            // null.
            SecretKey key = new StoredKey(bytes, spec);
            keys.put(spec.getKeystoreAlias(), key);
            return key;
        }
    }
}
