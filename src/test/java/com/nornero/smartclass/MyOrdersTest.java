/*
 * Drives the orders screen against the stubs backend and payment service. It seeds four orders,
 * records one payment, then opens OrderActivity and polls the status map until the paid order
 * turns "payed". The row helpers wait for a view holder before reading a row's texts, its status
 * background or its button, so each can be called right after a click or refresh. The payment has
 * to be in place before the screen opens.
 */
package com.nornero.smartclass;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornero.smartclass.model.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.Stubs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * My orders: OrderActivity lists the user's orders, marks paid ones "payed" on the
 * backend, and sends a pending order to PaymentDetailsActivity, any other to DownloadActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

    @Test
    public void myOrdersJob12_listsChecksPaymentsAndOpensPayOrDownload() {
        Stubs.backend().reset();
        Stubs.payments().reset();
        // The string argument is the order's reference; it reappears as the reference number on
        // the payment details screen.
        int unpaid = Stubs.backend().addOrder(1, 2, "02370011", "pending");
        int paid = Stubs.backend().addOrder(1, 3, "02370012", "pending");
        int free = Stubs.backend().addOrder(1, 1, "02370013", "free");
        // With first argument 2 instead of 1, this order is not among the three rows counted
        // below.
        Stubs.backend().addOrder(2, 4, "02370014", "free");
        // Only the second order's reference gets a payment, so only it should become "payed" while
        // the first stays "pending".
        Stubs.payments().recordPayment("02370012", 1000);
        Ui.login("0712345678", "asha1234");

        OrderActivity orders = Ui.open(OrderActivity.class);
        RecyclerView list = orders.findViewById(R.id.recyclerViewOrder);
        Ui.waitFor(() -> "payed".equals(Stubs.backend().orderStatuses().get(paid)));
        Ui.settle();
        assertEquals("pending", Stubs.backend().orderStatuses().get(unpaid));
        // Rows follow the order the orders were added, so row 0 is the unpaid Algebra order and
        // row 2 the free Numbers one.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(List.of("Algebra", "2,500 TZS", "pending", "Pay Now"), row(list, 0));
        assertEquals(List.of("Numbers", "0 TZS", "free", "Download"), row(list, 2));
        assertEquals(R.drawable.pending_order_background, background(list, 0));
        // A free order shows the same status background as a paid one.
        assertEquals(R.drawable.payed_order_background, background(list, 2));

        // A pending row's button leads to payment details, while a free row's button starts
        // DownloadActivity with the Order as its "order" extra.
        button(list, 0).performClick();
        PaymentDetailsActivity details = Ui.next(orders, PaymentDetailsActivity.class);
        assertEquals(List.of("Algebra Buying information", "2,500 TZS", "400700", "02370011"), List.of(
                text(details, R.id.textViewTitle), text(details, R.id.textViewAmount),
                text(details, R.id.textViewPaymentNumber), text(details, R.id.textViewReferenceNumber)));

        button(list, 2).performClick();
        Order order = (Order) Ui.started(orders, DownloadActivity.class).getSerializableExtra("order");
        assertEquals(free, order.getId());
    }

    static View item(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null until the row is laid out, so the
        // condition is retried before the holder is read.
        Ui.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> row(RecyclerView list, int position) {
        return Ui.texts(item(list, position));
    }

    static int background(RecyclerView list, int position) {
        // Robolectric's drawable shadow reports which resource the status background was created
        // from, and that id is compared with the drawable ids.
        return shadowOf(item(list, position).findViewById(R.id.textViewStatus).getBackground()).getCreatedFromResId();
    }

    static View button(RecyclerView list, int position) {
        return item(list, position).findViewById(R.id.buttonDownLoad);
    }

    static String text(PaymentDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
