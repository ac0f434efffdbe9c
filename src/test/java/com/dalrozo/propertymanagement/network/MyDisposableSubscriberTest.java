/*
 * Checks how MyDisposableSubscriber routes what a Flowable emits. Each test builds an anonymous
 * subscriber whose onSuccess and onServerFail append to two lists, and the test then inspects
 * those lists. A status of 0 reaches onSuccess with the same object. Any other status reaches
 * onServerFail with its des kept. An error signal arrives at onServerFail as a result with status
 * -1000 and the exception's message as des. JUnit makes a new instance for each test, so both
 * lists start empty.
 */
package com.dalrozo.propertymanagement.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.dalrozo.propertymanagement.network.result.BaseResult;

import io.reactivex.Flowable;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyDisposableSubscriberTest {
    private final List<BaseResult> successes = new ArrayList<>();
    private final List<BaseResult> failures = new ArrayList<>();

    private MyDisposableSubscriber<BaseResult> subscriber() {
        // The constructor gets null; the tests depend only on the two overridden callbacks.
        return new MyDisposableSubscriber<BaseResult>(null) {
            @Override
            public void onSuccess(BaseResult result) {
                successes.add(result);
            }

            @Override
            public void onServerFail(BaseResult result) {
                failures.add(result);
            }
        };
    }

    /**
     * Sets the public fields directly, so any status and des can be fed in without a server.
     */
    private static BaseResult result(int status, String des) {
        BaseResult result = new BaseResult();
        result.status = status;
        result.des = des;
        return result;
    }

    @Test
    public void statusZeroGoesToSuccessAnyOtherToServerFailWithItsDes() {
        BaseResult ok = result(0, null);
        BaseResult wrong = result(3, "密码错误");
        // Flowable.just with no scheduler emits on the calling thread, so the lists are filled by
        // the time subscribe returns and nothing needs waiting for.
        Flowable.just(ok).subscribe(subscriber());
        Flowable.just(wrong).subscribe(subscriber());

        assertEquals(1, successes.size());
        assertSame(ok, successes.get(0));
        assertEquals(1, failures.size());
        assertEquals("密码错误", failures.get(0).des);
    }

    @Test
    public void networkErrorGoesToServerFailWithStatusMinus1000() {
        // The ConnectException has to be turned into a failure rather than rethrown; its message
        // "refused" becomes des.
        Flowable.<BaseResult>error(new ConnectException("refused")).subscribe(subscriber());

        assertEquals(0, successes.size());
        assertEquals(1, failures.size());
        assertEquals(-1000, failures.get(0).status);
        assertEquals("refused", failures.get(0).des);
    }
}
