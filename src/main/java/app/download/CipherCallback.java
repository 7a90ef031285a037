package app.download;

import cloud.ralvotec.android.MainActivity;

import javax.crypto.Cipher;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

/**
 * Function reference bound to a MainActivity receiver; invoking it hands the authenticated cipher
 * to MainActivity.ouvrirLeCoffre and returns Unit.
 */
public final class CipherCallback extends FunctionReferenceImpl implements Function1 {
    
    public CipherCallback(int arity, Object receiver, Class owner, String name, String signature, int flags){
        super(arity, receiver, owner, name, signature, flags);
    };
    
    @Override
    public final Object invoke(Object obj) {
        Cipher cipher = (Cipher)obj;
        // A null cipher fails here with the Kotlin null-parameter check before the activity is
        // touched.
        Intrinsics.checkNotNullParameter(cipher, "p0");
        MainActivity.ouvrirLeCoffre(((MainActivity)this.receiver), cipher);
        return Unit.INSTANCE;
    }
}
