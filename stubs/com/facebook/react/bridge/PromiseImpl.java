// Stand-in for React Native's PromiseImpl: the host's promise, handing the value or the error
// ({code, message}) to one of two callbacks.
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {

    private final Callback resolve;
    private final Callback reject;

    public PromiseImpl(Callback resolve, Callback reject) {
        this.resolve = resolve;
        this.reject = reject;
    }

    @Override
    public void resolve(Object value) {
        resolve.invoke(value);
    }

    @Override
    public void reject(String code) {
        reject(code, code);
    }

    @Override
    public void reject(String code, String message) {
        reject.invoke(JavaOnlyMap.of("code", code, "message", message));
    }

    @Override
    public void reject(Throwable throwable) {
        reject("EUNSPECIFIED", throwable.getMessage());
    }
}
