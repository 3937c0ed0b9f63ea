/*
 * Drives the meal list, favourites, search and app-list screens under Robolectric and checks where
 * each action leads by reading the intents the screens start. TestSupport helpers launch a screen
 * with a meal list, tap drawer rows and menu items and report what was started. The private
 * helpers here find the list inside a container, read a row's name, and read the meals passed on
 * under Meals_Data. Before each test the static ad values in AppState and Splash_Screen are reset.
 * Search results arrive off the main thread, so those checks poll with await instead of idling the
 * looper once.
 */
package com.dallavel.diet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavel.diet.Activities.FavActivity;
import com.dallavel.diet.Activities.MainActivity;
import com.dallavel.diet.Activities.SearchActivity;
import com.dallavel.diet.Activities.Splash_Screen;
import com.dallavel.diet.OurApp.OurAppActivity;
import com.dallavel.diet.app.AppState;
import com.dallavel.diet.coreData.meal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static com.dallavel.diet.TestSupport.allMeals;
import static com.dallavel.diet.TestSupport.await;
import static com.dallavel.diet.TestSupport.launch;
import static com.dallavel.diet.TestSupport.pickMenuItem;
import static com.dallavel.diet.TestSupport.started;
import static com.dallavel.diet.TestSupport.tapDrawerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The meals, the favourites, the search and our apps. */
@RunWith(RobolectricTestRunner.class)
public class MealScreensTest {

    /**
     * The store link for this app, reached from a drawer row and from the rate menu item.
     */
    private static final String STORE = "market://details?id=com.dallavel.diet";

    @Before
    public void noInterstitials() {
        // These fields are static and keep their values between tests; a zero click count, no ad
        // showing and a threshold of 1000 actions keep the count far below that threshold.
        AppState.clickCount = 0;
        AppState.isAdShowing = false;
        Splash_Screen.actionsToDisplayAds = 1000;
    }

    private static ListView mealList(ViewGroup container) {
        // Takes the container's last child; the recreation test checks that a container holds
        // exactly one list.
        return (ListView) container.getChildAt(container.getChildCount() - 1);
    }

    private static String nameAt(ListView list, int position) {
        // Builds a fresh row from the adapter instead of reading a laid-out child, so no measuring
        // or layout pass is needed.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.meal_name)).getText().toString();
    }

    private static ArrayList<meal> mealsOf(Activity screen) {
        // peekNextStartedActivity leaves the intent in place, so a following started(screen) still
        // sees it.
        return shadowOf(screen).peekNextStartedActivity().getParcelableArrayListExtra("Meals_Data");
    }

    @Test
    public void mealListSearchDrawerMenuAndBack() {
        ArrayList<meal> meals = allMeals();
        MainActivity main = launch(MainActivity.class, meals);
        ListView list = mealList(main.findViewById(R.id.fragment_MainContent));
        assertEquals(meals.size(), list.getAdapter().getCount());
        assertEquals(meals.get(0).getName(), nameAt(list, 0));

        main.findViewById(R.id.btn_search).performClick();
        // Runs the main looper 500 ms forward so anything posted or delayed by the click has run
        // before the check.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(".Activities.SearchActivity", started(main));

        tapDrawerRow(main, 0);
        // Row 0 passes on only the meals marked favourite; none are marked yet, so the list is
        // empty.
        assertTrue(mealsOf(main).isEmpty());
        assertEquals(".Activities.FavActivity", started(main));
        // Rows 2 to 5 open the app list, the store link, a web store page and a social page, in
        // that order.
        tapDrawerRow(main, 2);
        assertEquals(".OurApp.OurAppActivity", started(main));
        tapDrawerRow(main, 3);
        assertEquals(STORE, started(main));
        tapDrawerRow(main, 4);
        assertTrue(started(main).endsWith("https://play.google.com/store/apps/details?id=com.dallavel.diet"));
        tapDrawerRow(main, 5);
        assertEquals("https://www.facebook.com/samplestudio", started(main));

        pickMenuItem(main, R.id.action_more);
        assertEquals("https://play.google.com/store/search?q=samplestudio", started(main));
        pickMenuItem(main, R.id.action_rate);
        assertEquals(STORE, started(main));
        pickMenuItem(main, R.id.action_share);
        assertTrue(started(main).endsWith("id=com.dallavel.diet"));

        // Keys other than Back, such as volume, go on to the system.
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END, false);
        // With the drawer open, Back closes it instead of finishing; passing false to openDrawer
        // opens it at once, without animation.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        MainActivity closed = launch(MainActivity.class, meals);
        // A fresh screen with its drawer closed finishes on Back.
        closed.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(closed.isFinishing());
    }

    private static int listsAfterRecreation(Class<? extends Activity> screen, int container) {
        // Each screen is given the full meal list under Meals_Data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putParcelableArrayListExtra("Meals_Data", allMeals());
        // setup brings the activity to resumed, and recreate destroys and rebuilds it, so a list
        // added again on top of one restored from state would show up as two children.
        Activity recreated = Robolectric.buildActivity(screen, intent).setup().recreate().get();
        return ((ViewGroup) recreated.findViewById(container)).getChildCount();
    }

    @Test
    public void aRecreatedScreenShowsOneList() {
        assertEquals(1, listsAfterRecreation(MainActivity.class, R.id.fragment_MainContent));
        assertEquals(1, listsAfterRecreation(FavActivity.class, R.id.fragment_MainContent));
        assertEquals(1, listsAfterRecreation(OurAppActivity.class, R.id.fragment_AppContent));
    }

    @Test
    public void aToggledFavouriteIsStoredAndListedInTheFavourites() {
        ArrayList<meal> meals = allMeals();
        MainActivity main = launch(MainActivity.class, meals);
        ListView list = mealList(main.findViewById(R.id.fragment_MainContent));
        // Clicking the third row's checkbox marks that meal; the next drawer tap reads the marked
        // meals back from shared state.
        View row = list.getAdapter().getView(2, null, list);
        ((CheckBox) row.findViewById(R.id.meal_favorite)).performClick();

        tapDrawerRow(main, 0);
        ArrayList<meal> favourites = mealsOf(main);
        assertEquals(1, favourites.size());
        assertEquals(meals.get(2).getName(), favourites.get(0).getName());
        assertTrue(favourites.get(0).isFavorite());

        FavActivity fav = launch(FavActivity.class, favourites);
        ListView favList = mealList(fav.findViewById(R.id.fragment_MainContent));
        // The same meal shows checked on the favourites screen, and unchecking it there also
        // clears it for the main screen, whose next tap finds no favourites.
        View favRow = favList.getAdapter().getView(0, null, favList);
        assertTrue(((CheckBox) favRow.findViewById(R.id.meal_favorite)).isChecked());
        ((CheckBox) favRow.findViewById(R.id.meal_favorite)).performClick();
        tapDrawerRow(main, 0);
        assertTrue(mealsOf(main).isEmpty());
    }

    @Test
    public void favouritesShowTheirTitleAndMealsAndGoBackToAllMeals() {
        // A separate list holding only the first meal, so the screen gets exactly one.
        ArrayList<meal> one = new ArrayList<>(allMeals().subList(0, 1));
        FavActivity fav = launch(FavActivity.class, one);
        assertEquals("قائمتي المفضلة", ((TextView) fav.findViewById(R.id.Title)).getText().toString());
        ListView list = mealList(fav.findViewById(R.id.fragment_MainContent));
        assertEquals(1, list.getAdapter().getCount());

        pickMenuItem(fav, R.id.action_rate);
        assertEquals(STORE, started(fav));
        pickMenuItem(fav, R.id.action_more);
        // The favourites screen's More link differs from the main screen's.
        assertEquals("https://play.google.com/store/search?q=sampledeveloper", started(fav));

        tapDrawerRow(fav, 1);
        assertEquals(allMeals().size(), mealsOf(fav).size());
        // Row 1 goes back to all the meals, and the assertion below checks that this screen
        // finishes instead of staying under it.
        assertEquals(".Activities.MainActivity", started(fav));
        assertTrue(fav.isFinishing());
    }

    @Test
    public void searchAddsResultsOffTheMainThreadAndShowsPromptsInRed() throws Exception {
        // Search needs no meals, so null is passed for the list.
        final SearchActivity search = launch(SearchActivity.class, null);
        final ViewGroup results = search.findViewById(R.id.result_panel);
        TextView status = search.findViewById(R.id.search_result);
        EditText text = search.findViewById(R.id.SearchTxt);

        // Each search that finds meals replaces the list of the last one.
        text.setText("ال");
        // Polls until the first result list is the panel's single child.
        await(() -> results.getChildCount() == 1);
        text.setText("العدس");
        // The second text has one match, and the child count then proves the old list was replaced
        // rather than added to.
        await(() -> mealList(results).getAdapter().getCount() == 1);
        assertEquals(1, results.getChildCount());
        assertEquals("شوربة العدس", nameAt(mealList(results), 0));

        text.setText("");
        // Empty text gives the prompt at once, with no background search.
        assertEquals("انت لم تكتب ما تود البحث عنه , يرجى كتابة كلمة واحدة على الاقل من أجل البحث", status.getText().toString());
        assertEquals(Color.RED, status.getCurrentTextColor());

        text.setText("بيتزا");
        // A text with no match clears the panel and shows the no-results message, also in red.
        await(() -> status.getText().toString().startsWith("لا يوجد نتائج"));
        assertEquals(Color.RED, status.getCurrentTextColor());
        assertEquals(0, results.getChildCount());

        tapDrawerRow(search, 1);
        assertEquals(allMeals().size(), mealsOf(search).size());
        assertEquals(".Activities.MainActivity", started(search));
        assertTrue(search.isFinishing());

        SearchActivity up = launch(SearchActivity.class, null);
        // The home button in the action bar finishes the screen.
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
    }

    @Test
    public void ourAppsListsEveryAppAndOpensItsStorePage() {
        OurAppActivity apps = launch(OurAppActivity.class, null);
        ViewGroup content = apps.findViewById(R.id.fragment_AppContent);
        // The app list is the container's first child.
        RecyclerView list = (RecyclerView) content.getChildAt(0);
        RecyclerView.Adapter adapter = list.getAdapter();
        // 28 entries; the last, index 27, is bound to a new holder and clicked.
        assertEquals(28, adapter.getItemCount());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 27);
        holder.itemView.performClick();
        // The click starts from the application context, so its intent is read from the
        // application's shadow, not the activity's.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString()
                .startsWith("https://play.google.com/store/apps/details?id="));

        tapDrawerRow(apps, 0);
        assertEquals(".Activities.FavActivity", started(apps));
        tapDrawerRow(apps, 1);
        assertEquals(allMeals().size(), mealsOf(apps).size());
        assertEquals(".Activities.MainActivity", started(apps));
        pickMenuItem(apps, R.id.action_share);
        // Share, like the other menu items, is reached from this screen too and names this app's
        // id.
        assertTrue(started(apps).endsWith("id=com.dallavel.diet"));
    }
}
