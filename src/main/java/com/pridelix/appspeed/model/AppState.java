/*
 * Holds SDK status as one shared, lazily created instance: a lifecycle stage set from outside, and
 * a flow flag switched by startFlow and stopFlow. The flow flag starts as FLOW, so isFlowing is
 * true until stopFlow runs. The separate override starts UNSET and is only stored and returned;
 * isFlowing never reads it.
 */
package com.pridelix.appspeed.model;

/**
 * Application state.
 */
public class AppState {

    public enum LifecycleState {
        UNKNOWN, // lifecycle state unknown.
        INIT, // SDK initialized.
        START, // SDK started.
        STOP, // SDK stopped.
    }

    public enum FlowState {
        UNSET, // flow state not set.
        FLOW, // flow started.
        UNFLOW, // flow stopped.
    }

    private LifecycleState lifecycleState = LifecycleState.UNKNOWN;

    private FlowState flowState = FlowState.FLOW;

    private FlowState flowOverride = FlowState.UNSET;

    private AppState() {
    }

    /**
     * The holder class loads only on the first getInstance call, so JVM class initialization
     * creates exactly one instance, lazily, without explicit locking.
     */
    private static class AppStateHolder {
        private static final AppState INSTANCE = new AppState();
    }

    public static AppState getInstance() {
        return AppStateHolder.INSTANCE;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public void setLifecycleState(LifecycleState lifecycleState) {
        this.lifecycleState = lifecycleState;
    }

    public boolean isFlowing() {
        return flowState == FlowState.FLOW;
    }

    public void startFlow() {
        flowState = FlowState.FLOW;
    }

    public void stopFlow() {
        flowState = FlowState.UNFLOW;
    }

    public FlowState getFlowOverride() {
        return flowOverride;
    }

    public void setFlowOverride(FlowState savedFlowState) {
        flowOverride = savedFlowState;
    }

}
