// Stand-in for RxLife's lifecycle-bound Observable (not in the registry).
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Offers only subscribe(Observer), which returns nothing, whereas RxLife's ObservableLife also has
 * subscribe overloads that take Consumer callbacks and return a Disposable.
 */
public class ObservableLife<T> {

    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    /**
     * Subscribes unless the owner is already destroyed; the subscription is disposed at ON_DESTROY.
     */
    public void subscribe(Observer<? super T> observer) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            subscribeNow(observer);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> subscribeNow(observer));
        }
    }

    private void subscribeNow(Observer<? super T> observer) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        LifeObserver life = new LifeObserver(observer, lifecycle);
        lifecycle.addObserver(life);
        upstream.subscribe(life);
    }

    /**
     * Passes events on (they arrive on the main thread) and stops watching the lifecycle once done.
     */
    private final class LifeObserver implements Observer<T>, LifecycleEventObserver {

        private final Observer<? super T> downstream;
        private final Lifecycle lifecycle;
        private Disposable upstreamDisposable;

        LifeObserver(Observer<? super T> downstream, Lifecycle lifecycle) {
            this.downstream = downstream;
            this.lifecycle = lifecycle;
        }

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                lifecycle.removeObserver(this);
                if (upstreamDisposable != null) {
                    upstreamDisposable.dispose();
                }
            }
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            upstreamDisposable = d;
            downstream.onSubscribe(d);
        }

        @Override
        public void onNext(@NonNull T t) {
            downstream.onNext(t);
        }

        @Override
        public void onError(@NonNull Throwable e) {
            lifecycle.removeObserver(this);
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            lifecycle.removeObserver(this);
            downstream.onComplete();
        }
    }
}
