/*
 * Tests AliPay and WXPay through the channel. Each test switches the payment services' paid flag
 * as needed, and the @After method resets both to unpaid. AliPay answers the outcome directly: 0
 * when unpaid, 1 when paid. WXPay replies 0 at once, and its result reaches the eventPay listener
 * only on the next pause/resume, and only once.
 */
package com.mirarel.app;

import static com.mirarel.app.AppStart.call;
import static com.mirarel.app.AppStart.parse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import payservice.AppPayService;
import payservice.OrderPayService;

/** AliPay, WXPay and the eventPay event, with the payment stand-ins as shipped and set paid. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private static final String WX = "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"pre1\",\"timerstamp\":\"1\","
            + "\"sign\":\"s\",\"pack\":\"Sign=WXPay\",\"noncestr\":\"n\"}";

    @Before
    public void start() {
        AppStart.launch(null, true);
    }

    @After
    public void unpaid() {
        OrderPayService.setPaidForTest(false);
        AppPayService.setPaidForTest(false);
    }

    @Test
    public void aliPayRepliesTheOutcome() throws Exception {
        // The order is unpaid by default, so the reply is 0.
        assertEquals(0, call("AliPay", parse("{\"orderinfo\":\"order-1\"}")));
        OrderPayService.setPaidForTest(true);
        assertEquals(1, call("AliPay", parse("{\"orderinfo\":\"order-1\"}")));
    }

    @Test
    public void wxPayResultIsSentOnEventPayAtTheNextResume() throws Exception {
        List<Object> pay = AppStart.events.get("eventPay");
        assertEquals(0, call("WXPay", parse(WX)));
        // Unpaid, the resume logs WxPayCode = 1, sends no event and leaves lastSyncTime at 0.
        AppStart.controller.pause().resume();
        assertTrue(pay.isEmpty());
        assertEquals(0, AppConfig.lastSyncTime);
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.equals("onResume: WxPayCode = 1")));

        AppPayService.setPaidForTest(true);
        long before = System.currentTimeMillis();
        assertEquals(0, call("WXPay", parse(WX)));
        // Even when paid, nothing is sent until the activity resumes.
        assertTrue(pay.isEmpty());
        AppStart.controller.pause().resume();
        AppStart.idle(0);
        Map<?, ?> event = (Map<?, ?>) pay.get(0);
        assertEquals("wechat", event.get("paytype"));
        assertEquals("0", event.get("code"));
        // paytime is a millisecond timestamp string, so it must not be earlier than before.
        assertTrue(Long.parseLong((String) event.get("paytime")) >= before);
        // A second resume adds nothing, so the result is consumed once.
        AppStart.controller.pause().resume();
        AppStart.idle(0);
        assertEquals(1, pay.size());
    }
}
