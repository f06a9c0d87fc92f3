package com.zebra.android.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zebra.android.wallet.MyWalletActivityTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.zebra.android.Await;
import com.zebra.android.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import stub.backend.BackendRule;
import stub.backend.BackendServer;

/**
 * The wallet's statements: the All/In/Out tabs and a statement's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletDetailActivityTest {

    private static final String STATEMENTS = "/Application/Wallet/getWalletStatement.do";
    private static final String DETAIL = "/Application/Wallet/getStatementDetail.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private WalletDetailActivity openFromTheWallet() throws Exception {
        MyWalletActivityTest.logIn("61234567");
        MyWalletActivity wallet = MyWalletActivityTest.open(backend,
                "{\"result\":\"success\",\"idStatus\":3,\"pdStatus\":1,\"wdStatus\":1}");
        tap(wallet.findViewById(R.id.tv_detail));
        Intent intent = shadowOf(wallet).getNextStartedActivity();
        return Robolectric.buildActivity(WalletDetailActivity.class, intent).setup().get();
    }

    /** The types that the statement requests so far asked for. */
    private Set<Integer> requestedTypes() throws Exception {
        Set<Integer> types = new HashSet<>();
        for (BackendServer.Recorded r : backend.server().getRequests()) {
            if (STATEMENTS.equals(r.path)) {
                JSONObject body = new JSONObject(r.body);
                assertEquals(0, body.getLong("lastId"));
                types.add(body.getInt("type"));
            }
        }
        return types;
    }

    private static ListView currentList(WalletDetailActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        Fragment fragment = pagerItem(activity, pager.getCurrentItem());
        return fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(R.id.listview);
    }

    private static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static Fragment pagerItem(WalletDetailActivity activity, int position) {
        return position == 0 ? activity.tabAllFragment : position == 1 ? activity.tabInFragment
                : activity.tabOutFragment;
    }

    @Test
    public void theTabsLoadTheirStatementsAndARowOpensItsDetail() throws Exception {
        backend.serve(STATEMENTS, "{\"result\":\"success\",\"lastId\":9,\"pageSize\":20,\"hasNext\":false,"
                + "\"statementList\":["
                + "{\"orderId\":\"S-1\",\"type\":1,\"currencyType\":3,\"status\":1,\"budget\":88,"
                + "\"createTime\":1500000000000,\"walletType\":1},"
                + "{\"orderId\":\"S-2\",\"type\":2,\"currencyType\":2,\"status\":3,\"budget\":20.5,"
                + "\"createTime\":1500000000000,\"walletType\":1}]}");
        backend.serve(DETAIL, "{\"result\":\"success\",\"type\":1,\"typeName\":\"Ticket income\",\"budget\":88,"
                + "\"currencyType\":3,\"createTime\":1500000000000,\"status\":1,\"userName\":\"Bob\","
                + "\"activityTheme\":\"Harbour walk\",\"walletType\":1}");
        final WalletDetailActivity activity = openFromTheWallet();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());

        Await.until(() -> currentList(activity) != null && rows(currentList(activity)) >= 2);
        assertTrue(requestedTypes().contains(0));

        tap(activity.findViewById(R.id.tv_detail_in));
        assertEquals(1, pager.getCurrentItem());
        tap(activity.findViewById(R.id.tv_detail_out));
        assertEquals(2, pager.getCurrentItem());
        Await.until(() -> requestedTypes().size() == 3 && currentList(activity) != null
                && rows(currentList(activity)) >= 2);
        assertEquals(activity.getResources().getColor(R.color.text_color_green),
                ((android.widget.TextView) activity.findViewById(R.id.tv_detail_out)).getCurrentTextColor());

        ListView list = currentList(activity);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent detailIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WalletDetailStatementActivity.class.getName(), detailIntent.getComponent().getClassName());
        final WalletDetailStatementActivity detail = Robolectric.buildActivity(WalletDetailStatementActivity.class,
                detailIntent).setup().get();
        Await.until(() -> MyWalletActivityTest.text(detail, R.id.tv_type).length() > 0);
        assertEquals("S-1", new JSONObject(backend.server().lastRequest(DETAIL).body).getString("orderId"));
        assertEquals("S-1", MyWalletActivityTest.text(detail, R.id.tv_orderId));
        assertEquals("Ticket income", MyWalletActivityTest.text(detail, R.id.tv_type));
        assertEquals("HK$88.00", MyWalletActivityTest.text(detail, R.id.tv_budget));
        assertEquals("Bob", MyWalletActivityTest.text(detail, R.id.tv_source));
        assertEquals(detail.getString(R.string.wallet_statement_remark_income, "Bob", "Harbour walk"),
                MyWalletActivityTest.text(detail, R.id.tv_remark));
        assertEquals(detail.getString(R.string.wallet_statement_status_settled),
                MyWalletActivityTest.text(detail, R.id.tv_status));
    }
}
