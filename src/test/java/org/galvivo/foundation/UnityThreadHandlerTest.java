/*
 * Checks that UnityThreadHandler.post accepts a plain runnable, a message handler given text or
 * either JSON type, and callback proxies taking zero to eight arguments, and that every delivery
 * reaches UnityHost in the order it was posted. The second test expects posts with a null callback
 * to produce nothing, and null text or JSON arguments to arrive as empty strings.
 */
package org.galvivo.foundation;

import static org.junit.Assert.*;

import com.google.gson.JsonObject;

import org.galvivo.foundation.callbacks.AndroidCallbackProxy0;
import org.galvivo.foundation.callbacks.AndroidCallbackProxy1;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityThreadHandlerTest {
    @Test
    public void everyFormDeliversItsArgumentsOnUnitysThread() throws Exception {
        UnityHost.start();
        JsonObject gson = new JsonObject();
        gson.addProperty("a", 1);

        // The casts choose the post overload, because a lambda or method reference on its own
        // could fit more than one of the handler types.
        UnityThreadHandler.post((Runnable) () -> UnityHost.deliver("runnable"));
        UnityThreadHandler.post((UnityMessageHandler) UnityHost::deliver, "text");
        UnityThreadHandler.post((UnityMessageHandler) UnityHost::deliver, new JSONObject().put("b", 2));
        UnityThreadHandler.post((UnityMessageHandler) UnityHost::deliver, gson);
        UnityThreadHandler.post((AndroidCallbackProxy0) () -> UnityHost.deliver("0"));
        UnityThreadHandler.post((AndroidCallbackProxy1<Integer>) UnityHost::deliver, 1);
        // The lambdas without casts are told apart by their argument count, and the leading ""
        // makes the arguments join as text, so 1 and 2 give "12" rather than the sum 3.
        UnityThreadHandler.post((a, b) -> UnityHost.deliver("" + a + b), 1, 2);
        UnityThreadHandler.post((a, b, c) -> UnityHost.deliver("" + a + b + c), 1, 2, 3);
        UnityThreadHandler.post((a, b, c, d) -> UnityHost.deliver("" + a + b + c + d), 1, 2, 3, 4);
        UnityThreadHandler.post((a, b, c, d, e) -> UnityHost.deliver("" + a + b + c + d + e), 1, 2, 3, 4, 5);
        UnityThreadHandler.post((a, b, c, d, e, f) -> UnityHost.deliver("" + a + b + c + d + e + f), 1, 2, 3, 4, 5, 6);
        UnityThreadHandler.post((a, b, c, d, e, f, g) -> UnityHost.deliver("" + a + b + c + d + e + f + g), 1, 2, 3, 4, 5, 6, 7);
        UnityThreadHandler.post((a, b, c, d, e, f, g, h) -> UnityHost.deliver("" + a + b + c + d + e + f + g + h), 1, 2, 3, 4, 5, 6, 7, 8);

        // The expected values follow the posting order. The JSON arguments arrive as compact text,
        // such as {"b":2}, and the one-argument proxy delivers the Integer 1, not the string "1".
        for (Object expected : new Object[]{"runnable", "text", "{\"b\":2}", "{\"a\":1}", "0", 1, "12", "123",
                "1234", "12345", "123456", "1234567", "12345678"}) {
            assertEquals(expected, UnityHost.take());
        }
    }

    @Test
    public void nullCallbacksAreDroppedAndNullArgumentsArriveEmpty() throws Exception {
        UnityHost.start();
        UnityThreadHandler.post((UnityMessageHandler) null, "lost");
        UnityThreadHandler.post((AndroidCallbackProxy1<String>) null, "lost");
        UnityThreadHandler.post((UnityMessageHandler) UnityHost::deliver, (String) null);
        UnityThreadHandler.post((UnityMessageHandler) UnityHost::deliver, (JSONObject) null);
        UnityThreadHandler.post((UnityMessageHandler) UnityHost::deliver, (JsonObject) null);

        // There is one empty string for each of the three null arguments. The two posts with a
        // null callback add nothing, so poll is expected to find no further delivery.
        assertEquals("", UnityHost.take());
        assertEquals("", UnityHost.take());
        assertEquals("", UnityHost.take());
        assertNull(UnityHost.poll());
    }
}
