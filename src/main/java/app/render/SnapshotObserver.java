/*
 * Wraps a SnapshotStateObserver built from the owner and runs blocks while recording the state
 * they read, filed under a target scope and its onChanged callback. observeReads swaps in that
 * callback's scope map, runs the block inside read observers, prunes stale reads, then puts the
 * previous scope state back.
 */
package app.render;

import androidx.compose.ui.platform.q_2;

import collections.IdentityArrayMap;
import collections.IdentityIntMap;
import functions.NullaryFunction;
import functions.UnaryFunction;
import intrinsics.KotlinIntrinsics;
import lambdas.DispatchLambda;
import layout.CommitAction;
import state.ObservedScopeMap;
import state.SnapshotStateObserver;
import state.Snapshots;
import util.Observers;

public final class SnapshotObserver {
    public final SnapshotStateObserver observer;
    /**
     * One CommitAction constant for each measure and layout pass kind, lookahead passes included,
     * exposed as final fields.
     */
    public final CommitAction lookaheadMeasureCallback = CommitAction.LOOKAHEAD_MEASURE;
    public final CommitAction measureCallback = CommitAction.MEASURE;
    public final CommitAction layoutCallback = CommitAction.LAYOUT;
    public final CommitAction layoutModifierCallback = CommitAction.LAYOUT_MODIFIER;
    public final CommitAction lookaheadLayoutModifierCallback = CommitAction.LOOKAHEAD_LAYOUT_MODIFIER;
    public final CommitAction lookaheadLayoutCallback = CommitAction.LOOKAHEAD_LAYOUT;

    public SnapshotObserver(q_2 owner) {
        this.observer = new SnapshotStateObserver(owner);
    }

    public final void observeReads(Validatable target, UnaryFunction onChanged, NullaryFunction block) {
        KotlinIntrinsics.checkParameterNotNull(target, "target");
        KotlinIntrinsics.checkParameterNotNull(onChanged, "onChanged");
        SnapshotStateObserver stateObserver = this.observer;
        stateObserver.getClass();
        ObservedScopeMap scopeMap;
        // Only the lookup or creation of the callback's scope map holds the scopeMaps lock; the
        // block itself runs unlocked.
        synchronized (stateObserver.scopeMaps) {
            scopeMap = stateObserver.ensureScopeMap(onChanged);
        }
        boolean wasPaused = stateObserver.paused;
        ObservedScopeMap previousMap = stateObserver.currentScopeMap;
        try {
            // Run the block with the target as current scope, then restore the previous scope state.
            stateObserver.paused = false;
            stateObserver.currentScopeMap = scopeMap;
            Object previousScope = scopeMap.currentScope;
            IdentityIntMap previousReads = scopeMap.currentScopeReads;
            int previousToken = scopeMap.currentToken;
            scopeMap.currentScope = target;
            IdentityArrayMap scopeToValues = scopeMap.scopeToValues;
            scopeToValues.getClass();
            int index = scopeToValues.find(target);
            // Loads the reads recorded for this target on an earlier run, or null when find
            // returns a negative index because the target was never observed.
            scopeMap.currentScopeReads = (IdentityIntMap) (index >= 0 ? ((Object[]) scopeToValues.values)[index] : null);
            // A token of -1 is replaced by the current snapshot's id; an existing token is kept
            // for this run and restored afterwards.
            if (scopeMap.currentToken == -1) {
                scopeMap.currentToken = Snapshots.currentSnapshot().getId();
            }
            Observers.withObservers(scopeMap.startObserver, scopeMap.endObserver, new DispatchLambda(2, stateObserver, block));
            Object scope = scopeMap.currentScope;
            KotlinIntrinsics.checkNotNull(scope);
            // Drops reads that the target made before but not in this run, using currentScope as
            // it stands after the block.
            ObservedScopeMap.clearObsoleteReads(scopeMap, scope);
            scopeMap.currentScope = previousScope;
            scopeMap.currentScopeReads = previousReads;
            scopeMap.currentToken = previousToken;
            stateObserver.currentScopeMap = previousMap;
            stateObserver.paused = wasPaused;
        } catch (Throwable th) {
            // On a throw, only the observer's current map and paused flag are reset before
            // rethrowing; the scope map's own fields keep the target's values.
            stateObserver.currentScopeMap = previousMap;
            stateObserver.paused = wasPaused;
            throw th;
        }
    }
}
