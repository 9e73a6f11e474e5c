/*
 * Robolectric tests for the screen where a teacher picks a student, run against a stub server.
 * Each test signs a teacher in through the home web view's JavaScript bridge and follows the
 * started intent into the student screen. It then works the grid, the refresh layout and the class
 * sheet, and checks both the screen and the server store. The store is fetched in setUp, and tests
 * change it before the action whose reply should see the change. Host.waitUntil waits on a named
 * condition while replies arrive, and Host.settle lets time pass when a test expects nothing to
 * change.
 */
package com.dramevo.literacyxxb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefreshLayout;
import com.dramevo.literacyxxb.Host;
import com.dramevo.literacyxxb.PreferencesHelper;
import com.dramevo.literacyxxb.R;
import com.dramevo.literacyxxb.app.App;
import com.dramevo.literacyxxb.webview.BaseWebview;
import com.dramevo.literacyxxb.webview.JavaScriptMethod;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StudentsActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        // JUnit runs this before every test, so each test gets a server handle whose store the
        // later inserts, deletes and lookups act on.
        server = Host.server();
        App.getInstance().initSdk();
    }

    /** A teacher signs in on the home page: saveTokenApp asks member/user/me and opens the teacher's class. */
    private StudentsActivity open(int students) {
        BaseWebview home = Host.launch(new Intent(RuntimeEnvironment.getApplication(), BaseWebview.class).putExtra("type", "app"));
        JavaScriptMethod bridge = (JavaScriptMethod) shadowOf(BaseWebview.mAgentWeb.getWebCreator().getWebView())
                .getJavascriptInterface("javaInterface");
        // Class 301 and the class name are not among these arguments, so the extras checked below
        // show what the member/user/me reply filled in.
        bridge.saveTokenApp("teacher-token-1", "{\"user\":{\"id\":2001}}");
        // peekNextStartedActivity leaves the intent queued, so Host.nextStarted on the next line
        // can still take it.
        Host.waitUntil("member/user/me", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = Host.nextStarted(home);
        // The five extras are joined with "|" so that one assertion shows every mismatch at once.
        assertEquals("teacher|301|teacher-token-1|一年级(1)班|2001", intent.getStringExtra("type") + "|" + intent.getStringExtra("classId")
                + "|" + intent.getStringExtra("token") + "|" + intent.getStringExtra("name") + "|" + intent.getStringExtra("teacherId"));
        StudentsActivity activity = Host.launch(intent);
        // Callers pass the item count they expect on the first page.
        Host.waitUntil("user/student", () -> grid(activity).getAdapter().getItemCount() == students);
        return activity;
    }

    @Test
    public void listsTheClassFourToARowAndLogsInAsATappedStudent() {
        StudentsActivity activity = open(3);
        RecyclerView grid = grid(activity);
        // The grid shows four students to a row.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("小明", "小红", "小刚"), texts(grid));

        // 服务器上班里来了新同学，下拉刷新
        JsonObject student = new JsonObject();
        student.addProperty("userType", "student");
        student.addProperty("babyName", "小新");
        student.addProperty("classId", 301);
        student.addProperty("photo", "");
        server.store().insert("users", student);
        ((CanRefreshLayout) activity.findViewById(R.id.refresh)).autoRefresh();
        // The pull-to-refresh reloads the class, so the grid grows from three names to four once
        // the inserted row comes back.
        Host.waitUntil("refresh", () -> texts(grid).size() == 4);

        // Tapping a student cell finishes the screen once login/student has answered.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.waitUntil("login/student", activity::isFinishing);
        PreferencesHelper helper = new PreferencesHelper(activity);
        assertEquals("test-token-2", helper.getToken());
        // The student's token becomes the current token, and the teacher's token is kept under its
        // own key.
        assertEquals("teacher-token-1", helper.getTeacherToken());
        Intent next = Host.nextStarted(activity);
        assertEquals(BaseWebview.class.getName(), next.getComponent().getClassName());
        assertEquals("seven", next.getStringExtra("type"));
        assertEquals("test-token-2", next.getStringExtra("token"));
    }

    @Test
    public void classSheetSwitchesClassAndLaterPagesStayOnIt() {
        StudentsActivity activity = open(3);
        TextView className = (TextView) activity.findViewById(R.id.tv_classname);
        RecyclerView sheet = openSheet(activity, className);
        assertEquals(Arrays.asList("一年级(1)班", "一年级(2)班"), texts(sheet));
        // Position 1 is 一年级(2)班, the second class listed above.
        sheet.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.waitUntil("changeClass", () -> className.getText().toString().equals("一年级(2)班"));
        Host.waitUntil("page 1 of the new class", () -> texts(grid(activity)).equals(Arrays.asList("小丽")));
        // The adapter count is checked apart from the shown names, which list one entry here.
        assertEquals(2, grid(activity).getAdapter().getItemCount());
        // The switch is stored on the server against the teacher's token, not only on screen.
        assertEquals(302, server.store().userByToken("teacher-token-1").get("classId").getAsInt());
        assertTrue(Host.dialogs().isEmpty());

        ((CanRefreshLayout) activity.findViewById(R.id.refresh)).autoRefresh();
        // Refreshing after a class switch must reload class 302, so the test lets time pass and
        // expects no change.
        Host.settle(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("小丽"), texts(grid(activity)));

        ArrayList<View> exit = new ArrayList<>();
        // The exit control is found by its visible text rather than by an id.
        activity.getWindow().getDecorView().findViewsWithText(exit, "退出", View.FIND_VIEWS_WITH_TEXT);
        exit.get(0).performClick();
        Intent next = Host.nextStarted(activity);
        assertEquals(BaseWebview.class.getName(), next.getComponent().getClassName());
        assertEquals("student", next.getStringExtra("type"));
        assertEquals("pages/index/index", next.getStringExtra("parameter"));
        // Exiting both opens the student web page and closes this screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loadMoreAppendsTwentyAtATimeUntilTheLastPage() {
        for (int i = 0; i < 20; i++) {
            JsonObject student = new JsonObject();
            student.addProperty("userType", "student");
            student.addProperty("babyName", "学生" + i);
            student.addProperty("classId", 301);
            student.addProperty("photo", "");
            server.store().insert("users", student);
        }
        // Twenty rows are added to the three already seeded, so class 301 has 23: the first page
        // holds 20 and the second holds 3.
        StudentsActivity activity = open(20);
        CanRefreshLayout refresh = (CanRefreshLayout) activity.findViewById(R.id.refresh);
        refresh.autoLoadMore();
        Host.waitUntil("page 2", () -> grid(activity).getAdapter().getItemCount() == 23);
        // A load-more after the last page must add nothing, which the unchanged count of 23
        // confirms.
        refresh.autoLoadMore();
        Host.settle(Duration.ofSeconds(1));
        assertEquals(23, grid(activity).getAdapter().getItemCount());
        assertTrue(grid(activity).isShown());
    }

    @Test
    public void anHttpErrorShowsTheServersMessage() {
        StudentsActivity activity = open(3);
        TextView className = (TextView) activity.findViewById(R.id.tv_classname);
        RecyclerView sheet = openSheet(activity, className);
        // 打开班级列表之后，这个班在服务器上被删掉了：HTTP 400
        server.store().delete("classes", "id", 302);
        sheet.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.waitUntil("ErrorsBean toast", () -> "班级不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("一年级(1)班", className.getText().toString());
        // On failure the class name stays unchanged and the sheet dialog stays open.
        assertFalse(Host.dialogs().isEmpty());
    }

    private static RecyclerView openSheet(StudentsActivity activity, TextView className) {
        // 班级表来自 user/classinfo，要等它答完再打开
        Host.waitUntil("user/classinfo", () -> ((List<?>) ReflectionHelpers.getField(activity, "classBeans")).size() == 2);
        className.performClick();
        // The sheet is the first dialog Host has tracked since the test began.
        Dialog dialog = Host.dialogs().get(0);
        RecyclerView sheet = (RecyclerView) dialog.findViewById(R.id.rlv_class);
        Host.waitUntil("class sheet", () -> texts(sheet).size() == 2);
        return sheet;
    }

    private static RecyclerView grid(StudentsActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.can_content_view);
    }

    /** The names the list shows on screen. */
    private static List<String> texts(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Host.texts fills the given list instead of returning one.
        Host.texts(list, out);
        return out;
    }
}
