/*
 * Tests the receipt title screens against the in-memory server store: adding personal and company
 * titles, editing and deleting one opened from the list, and the login gate on the list. The
 * editor activity works in two modes chosen by the "from" extra: 1 opens an empty "add" screen,
 * and 0, as sent by the list, opens an existing title for detail and editing. Saving, updating and
 * deleting are checked against the store records for the account. One test also shows that a title
 * saved as default takes the default from an older one.
 */
package com.selvavio.andr.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selvavio.andr.AppTestBase;
import com.selvavio.andr.R;
import com.selvavio.andr.activity.AddEditInvoiceTitleActivity;
import com.selvavio.andr.activity.InvoiceTitleActivity;
import com.selvavio.andr.activity.LoginActivity;
import com.selvavio.andr.bean.InvoiceTitleBean;
import com.selvavio.stub.Json;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Receipt titles: adding, refusing, editing, deleting, listing, and the one default. */
public class ReceiptTitleScreensTest extends AppTestBase {

    /**
     * Runs the editor through its full setup, so its views and any title loading have started when
     * it is returned.
     */
    private static AddEditInvoiceTitleActivity editor(Intent intent) {
        return Robolectric.buildActivity(AddEditInvoiceTitleActivity.class, intent).setup().get();
    }

    private static Intent intent(Class<?> c) {
        return new Intent(RuntimeEnvironment.getApplication(), c);
    }

    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * allowNextClick comes before the sure click; when a save is refused the screen stays open and
     * can be saved again.
     */
    private static void save(AddEditInvoiceTitleActivity a) throws Exception {
        allowNextClick();
        a.findViewById(R.id.sure_btn).performClick();
    }

    /**
     * Reads the account's titles from the store in the order they were added, which the index
     * checks below rely on.
     */
    private static List<JsonObject> titles(JsonObject account) {
        return server.store.where("invoiceTitle", "userId", Json.str(account, "id"));
    }

    @Test
    public void addsPersonalAndCompanyTitlesRefusesCompanyWithoutTaxNumberAndKeepsOneDefault() throws Exception {
        JsonObject me = loginAs("13800000001");
        AddEditInvoiceTitleActivity add = editor(intent(AddEditInvoiceTitleActivity.class).putExtra("from", 1));
        assertEquals("新增票据抬头", ((TextView) add.findViewById(R.id.title)).getText().toString());
        // rb1 is the personal option here, matching the titleType 0 stored for this title.
        add.findViewById(R.id.rb1).performClick();
        fill(add, R.id.invoice_title_et, "张三");
        fill(add, R.id.email_et, "zs@example.com");
        ((Switch) add.findViewById(R.id.switchview)).setChecked(true);
        save(add);
        waitUntil("personal title saved", add::isFinishing);
        // A successful add finishes the editor with result code 1.
        assertEquals(1, shadowOf(add).getResultCode());

        AddEditInvoiceTitleActivity company = editor(intent(AddEditInvoiceTitleActivity.class).putExtra("from", 1));
        company.findViewById(R.id.rb0).performClick();
        fill(company, R.id.invoice_title_et, "青禾科技有限公司");
        ((Switch) company.findViewById(R.id.switchview)).setChecked(true);
        save(company);
        // The company title with no tax number is refused by a toast before any request goes out,
        // so the store still holds one title.
        assertEquals("请输入统一社会信用代码或纳税人识别号", ShadowToast.getTextOfLatestToast());
        assertFalse(company.isFinishing());
        assertEquals(1, titles(me).size());

        fill(company, R.id.invoice_number_et, "91110000MA01ABCD2X");
        save(company);
        waitUntil("company title saved", company::isFinishing);

        List<JsonObject> saved = titles(me);
        assertEquals(2, saved.size());
        assertEquals(0, saved.get(0).get("titleType").getAsInt());
        // The personal title has no dutyNumber; only the company title stored one.
        assertNull(Json.str(saved.get(0), "dutyNumber"));
        assertEquals("91110000MA01ABCD2X", Json.str(saved.get(1), "dutyNumber"));
        // The newer default title takes the default from the older one.
        assertFalse(saved.get(0).get("theDefault").getAsBoolean());

        InvoiceTitleActivity list = Robolectric.buildActivity(InvoiceTitleActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.listview);
        waitUntil("titles listed", () -> lv.getAdapter().getCount() == 2 && lv.getAdapter().getItem(0) != null);
        InvoiceTitleBean top = (InvoiceTitleBean) lv.getAdapter().getItem(0);
        // The list puts the default company title first even though it was added second.
        assertEquals("青禾科技有限公司", top.getTitle());
        assertTrue(top.isTheDefault());
        assertFalse(((InvoiceTitleBean) lv.getAdapter().getItem(1)).isTheDefault());
    }

    @Test
    public void editsAndDeletesATitleOpenedFromTheList() throws Exception {
        JsonObject me = loginAs("13800000002");
        JsonObject t = server.store.add("invoiceTitle", Json.of("userId", Json.str(me, "id"), "title", "李四",
                "titleType", 0, "email", "ls@example.com", "theDefault", false));
        InvoiceTitleActivity list = Robolectric.buildActivity(InvoiceTitleActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.listview);
        // Waits for both the item and the drawn row, since the row's view is what gets clicked.
        waitUntil("title listed", () -> lv.getAdapter().getItem(0) != null && lv.getChildCount() == 1);
        assertEquals("个人票据抬头", ((TextView) lv.getChildAt(0).findViewById(R.id.content_tv)).getText().toString());
        lv.getChildAt(0).findViewById(R.id.rl).performClick();
        Intent[] opened = new Intent[1];
        waitUntil("editor opened", () -> (opened[0] = shadowOf(list).getNextStartedActivity()) != null);
        // The list opens the editor with from 0, the detail mode whose header differs from the add
        // mode.
        assertEquals(0, opened[0].getIntExtra("from", -1));

        AddEditInvoiceTitleActivity edit = editor(opened[0]);
        EditText title = edit.findViewById(R.id.invoice_title_et);
        waitUntil("title loaded", () -> "李四".equals(title.getText().toString()));
        assertEquals("票据抬头详情", ((TextView) edit.findViewById(R.id.title)).getText().toString());
        assertTrue(((android.widget.RadioButton) edit.findViewById(R.id.rb1)).isChecked());
        title.setText("李四（家庭）");
        save(edit);
        waitUntil("title updated", edit::isFinishing);
        // The update changes only the title, and the email already stored is kept.
        assertEquals("李四（家庭）", Json.str(t, "title"));
        assertEquals("ls@example.com", Json.str(t, "email"));

        // A fresh editor from the same intent reloads the updated title, and that load has to
        // finish before delete is clicked.
        AddEditInvoiceTitleActivity del = editor(opened[0]);
        waitUntil("title loaded", () -> ((EditText) del.findViewById(R.id.invoice_title_et)).length() > 0);
        allowNextClick();
        del.findViewById(R.id.del_btn).performClick();
        waitUntil("title deleted", del::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(titles(me).isEmpty());
    }

    @Test
    public void titlesNeedALogin() {
        // No login here, so the list screen opens the login screen instead of listing titles.
        InvoiceTitleActivity list = Robolectric.buildActivity(InvoiceTitleActivity.class).setup().get();
        Intent[] opened = new Intent[1];
        waitUntil("login opened", () -> (opened[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), opened[0].getComponent().getClassName());
    }
}
