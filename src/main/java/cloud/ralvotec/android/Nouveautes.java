package cloud.ralvotec.android;

import android.content.Context;

import androidx.work.CoroutineWorker;

import app.download.OfflineStore;
import app.download.VerifierContinuation;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Nouveautes : la vérification périodique des nouveaux messages (WorkManager).
 */
public final class Nouveautes {

    /**
     * Runs NewsChecker off the main thread. A refused token (false) is forgotten, so that the page
     * registers a new one on its next home page; any other answer is a success.
     */
    public static final class Verificateur extends CoroutineWorker {
        public Verificateur(Context contexte) {
            super(contexte);
        }

        @Override
        public final Object doWork(Continuation continuation) {
            return check(continuation);
        }

        public final Object check(Continuation continuation) {
            VerifierContinuation frame;
            // A set sign bit in state marks a resumption of this same frame, so the frame is
            // reused and not replaced.
            if (continuation instanceof VerifierContinuation
                    && (((VerifierContinuation) continuation).state & Integer.MIN_VALUE) != 0) {
                frame = (VerifierContinuation) continuation;
                // Clearing the bit brings state back to 0 or 1.
                frame.state -= Integer.MIN_VALUE;
            } else {
                frame = new VerifierContinuation(this, continuation);
            }
            Object result = frame.input;
            Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
            Verificateur verificateur;
            try {
                switch (frame.state) {
                    case 0:
                        ResultKt.throwOnFailure(result);
                        frame.currentVerifier = this;
                        frame.state = 1;
                        // This returns either the Boolean at once or the suspended marker. In the
                        // second case the result arrives later in frame.input, and case 1 resumes.
                        result = OfflineStore.runSuspending(this.context, frame);
                        if (result == suspended) {
                            return suspended;
                        }
                        verificateur = this;
                        break;
                    case 1:
                        verificateur = frame.currentVerifier;
                        ResultKt.throwOnFailure(result);
                        break;
                    default:
                        throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
            // Only false counts as a refused token, and true ends in success.
            if (!((Boolean) result).booleanValue()) {
                // apply writes in the background, so the failure result is returned without
                // waiting for the write.
                verificateur.context.getSharedPreferences("nouveautes", 0).edit().remove("jeton").apply();
                return CoroutineWorker.Result.failure();
            }
            return CoroutineWorker.Result.success();
        }
    }

    /**
     * Rethrows checked exceptions from the suspended call without declaring them.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
