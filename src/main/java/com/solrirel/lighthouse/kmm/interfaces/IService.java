package com.solrirel.lighthouse.kmm.interfaces;

import kotlin.coroutines.Continuation;

/**
 * T is the result passed to the continuation when the call resumes.
 */
public interface IService<T> {
    /** Suspending call in continuation-passing form. */
    Object execute(Continuation<? super T> continuation);
}
