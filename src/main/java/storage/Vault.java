package storage;

import android.content.pm.PackageManager;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.StrongBoxUnavailableException;

import app.KeyInvalidatedException;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import util.KeyStoreHolder;

/**
 * Gère un coffre local contenant une chaîne de caractères, chiffrée par une clef
 * AES/GCM du KeyStore Android (alias "bout-en-bout").
 *
 * Construit avec une taille, l'objet suit aussi l'état actif (compteur > 0) d'une suite d'entrées.
 */
public final class Vault {
    /**
     * The fields serve two uses. With a holder and a file they hold a KeyStoreHolder and a File.
     * With a size, holder holds the counters (long[]), file the previous states (boolean[]) and
     * content the change codes (int[]). Calling a method meant for the other use fails on its
     * casts.
     */
    public final Object holder;
    public final Serializable file;
    public Serializable content;
    /**
     * The vault use sets this after an invalidated key destroys the vault. In the tracking use,
     * computeChanges does work only while it is true.
     */
    public boolean changed;

	/**
	 * Constructeur d'un coffre associé à son fichier.
	 */
	public Vault(KeyStoreHolder holder, File file) {
		// content stays null until load or saveEncrypted sets it.
		this.holder = holder;
		this.file = file;
	}

    /**
     * Constructeur du suivi d'état de {@code size} entrées.
     */
    public Vault(int size) {
        // Counters start at 0 and states at false, so every entry starts inactive.
        holder = new long[size];
        file = new boolean[size];
        content = new int[size];
    }

    /**
     * Existence d'un coffre antérieurement enregistré.
     *
     * exception si le KeyStore n'est pas disponible.
     */
    public boolean hasVault() throws KeyStoreException {
        // Both the file and the key alias must exist; a file without its key does not count as a
        // vault.
        return ((File) file).exists() && ((KeyStoreHolder) holder).keyStore.containsAlias("bout-en-bout");
    }

    /**
     * Détruit le contenu local de l'objet et tout coffre associé.
     *
     * exception si le coffre ne peut être détruit.
     */
    public void destroy() {
        try {
            // The file's delete result is not checked. Any failure, checked or not, leaves this
            // method unchecked.
            content = null;
            ((File) file).delete();
            KeyStoreHolder holder = (KeyStoreHolder) this.holder;
            // With the alias check, destroy can run again after the key is already gone.
            if (holder.keyStore.containsAlias("bout-en-bout"))
                holder.keyStore.deleteEntry("bout-en-bout");
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Chargement du coffre avec une clef de chiffrement fournie par le KeyStore.
     * Met à jour le contenu local de l'objet.
     *
     * @param autorise  chiffreur autorisé sur la clef du coffre
     */
    public void load(Cipher autorise) {
        try {
            // The file is the JSON that saveEncrypted writes, holding the Base64 fields iv and
            // chiffre.
            JSONObject json = new JSONObject(FilesKt.readText((File) file, Charsets.UTF_8));
            byte[] donnees = Base64.getDecoder().decode(json.getString("chiffre"));
            // With GCM, doFinal also checks the tag, so a file altered or read with the wrong IV
            // fails here rather than giving wrong text.
            donnees = autorise.doFinal(donnees);
            // Set only after decryption succeeds, so a failure leaves the previous content.
            content = new String(donnees, Charsets.UTF_8);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Prépare le déchiffrement du coffre avec son IV d'origine.
     * Retourne null si le coffre n'existe pas ou si son fichier est illisible (le coffre est alors détruit).
     * Si la clef a été invalidée, le coffre est détruit et l'exception relancée.
     */
    public Cipher createDecryptCipher() throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, NoSuchPaddingException, KeyInvalidatedException {
        byte[] donnees;
        // With no vault, null is returned before the file or the key is read.
        if (!hasVault())
            return null;
        try {
            // A missing or unparsable IV counts as no vault, and the vault is then removed.
            donnees = Base64.getDecoder().decode(new JSONObject(FilesKt.readText((File) file, Charsets.UTF_8)).getString("iv"));
        } catch (Exception exception) {
            destroy();
            return null;
        }
        try {
            KeyStoreHolder holder = (KeyStoreHolder) this.holder;
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // The tag length must match the one used when encrypting: 128 bits.
                cipher.init(Cipher.DECRYPT_MODE, KeyStoreHolder.getSecretKey(holder), new GCMParameterSpec(128, donnees));
                return cipher;
            } catch (KeyPermanentlyInvalidatedException kpie) {
                // Only permanent invalidation destroys the vault. Other key errors propagate and
                // leave the vault in place.
                throw new KeyInvalidatedException();
            }
        } catch (KeyInvalidatedException kie) {
            destroy();
            // changed is set only after the vault and key are gone.
            changed = true;
            throw kie;
        }
    }

    /**
     * Prépare le chiffrement d'un nouveau contenu, en créant la clef dans le KeyStore si elle n'existe pas
     * (dans le StrongBox lorsque l'appareil en dispose).
     * Si la clef a été invalidée, le coffre est détruit et l'exception relancée.
     */
    public Cipher createEncryptCipher() throws InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException,
            NoSuchProviderException, UnrecoverableKeyException, NoSuchPaddingException, KeyInvalidatedException {
        KeyStoreHolder holder = (KeyStoreHolder) this.holder;
        // An existing key is reused, so content saved earlier stays readable.
        if (!holder.keyStore.containsAlias("bout-en-bout")) {
            // The key goes in StrongBox when the device declares it, and falls back to a regular
            // key if StrongBox turns out to be unavailable.
            boolean boxEtEtat = holder.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_STRONGBOX_KEYSTORE);
            try {
                KeyStoreHolder.generateKey(boxEtEtat);
            } catch (StrongBoxUnavailableException sbue) {
                KeyStoreHolder.generateKey(false);
            }
        }
        try {
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // No IV is given, so the cipher supplies its own; saveEncrypted reads it back with
                // getIV.
                cipher.init(Cipher.ENCRYPT_MODE, KeyStoreHolder.getSecretKey(holder));
                return cipher;
            } catch (KeyPermanentlyInvalidatedException kpie) {
                throw new KeyInvalidatedException();
            }
        } catch (KeyInvalidatedException kie) {
            destroy();
            changed = true;
            throw kie;
        }
    }

    /**
     * Sauvegarde du contenu de l'objet dans le coffre. La sauvegarde est écrite dans un fichier
     * temporaire puis renommée. Le contenu local de l'objet est mis à jour.
     *
     * @param autorise  chiffreur autorisé sur la clef du coffre
     * @param contenu   contenu à enregistrer
     * @exception IllegalStateException le fichier temporaire n'a pu être renommé
     */
    public void saveEncrypted(Cipher autorise, String contenu) throws IOException,
            BadPaddingException, IllegalBlockSizeException, JSONException {
        byte[] donnees;
        // The stored IV is the one this cipher used, so load needs a cipher built from it by
        // createDecryptCipher.
        donnees = autorise.doFinal(contenu.getBytes(Charsets.UTF_8));
        JSONObject json = new JSONObject()
                .put("iv", Base64.getEncoder().encodeToString(autorise.getIV()))
                .put("chiffre", Base64.getEncoder().encodeToString(donnees));

        // The new data goes to a sibling file that is then renamed over the vault, so a failed
        // write leaves the previous file in place.
        File nouveau = new File(((File) file).getPath() + ".nouveau");
        donnees = json.toString().getBytes(Charsets.UTF_8);
        FilesKt.writeBytes(nouveau, donnees);
        // If the rename fails, the previous vault file is kept and content is not updated.
        if (!nouveau.renameTo((File) file))
            throw new IllegalStateException("coffre non écrit");
        // Local content changes only after the rename succeeds.
        content = contenu;
    }

    /**
     * Calcul du changement d'état des entrées suivies : une entrée est active si son compteur est positif.
     *
     * @return null si aucun changement n'est signalé, sinon pour chaque entrée :
     *         1 = devenue active, 2 = devenue inactive, 0 = inchangée
     */
    public int[] computeChanges() {
        try {
            // One call at a time updates states and codes, and changed is read under the same
            // lock.
            synchronized (this) {
                if (!changed)
                    return null;
                long[] compteurs = (long[]) holder;
                boolean[] etats = (boolean[]) file;
                // All three arrays hold size entries, so one index serves them all.
                for (int i = 0; i < compteurs.length; i++) {
                    // For example, counters {3, 0, -1} against states {false, true, false} give
                    // codes {1, 2, 0}.
                    boolean statut = compteurs[i] > 0;
                    if (statut != etats[i])
                        ((int[]) content)[i] = statut ? 1 : 2;
                    else
                        ((int[]) content)[i] = 0;
                    etats[i] = statut;
                }
                // Until changed is set again, later calls return null.
                changed = false;
                // The code array is reused between calls, so a copy is returned.
                return ((int[]) content).clone();
            }
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * Relance une exception vérifiée sans la déclarer.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generic erasure makes the cast unchecked, so the original exception is thrown as is. The
        // return type lets callers write throw sneakyThrow(th).
        throw (T) thrown;
    }

}
