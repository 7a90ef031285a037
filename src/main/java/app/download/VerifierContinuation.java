/*
 * Holds the suspended state of Nouveautes.Verificateur.check between resumptions. invokeSuspend
 * stores the resumed value in input, sets the sign bit of state so check can tell it is being
 * resumed with this object, and re-enters check.
 */
package app.download;

import cloud.ralvotec.android.Nouveautes;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VerifierContinuation extends ContinuationImpl {
    public int state;
    public Object input;
    public Nouveautes.Verificateur currentVerifier;
    public final Nouveautes.Verificateur verifier;

    public VerifierContinuation(Nouveautes.Verificateur verifier, Continuation completion) {
        super(completion);
        this.verifier = verifier;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.input = obj;
        this.state |= 0x80000000;
        return this.verifier.check(this);
    }
}
