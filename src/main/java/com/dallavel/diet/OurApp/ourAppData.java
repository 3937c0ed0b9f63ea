/*
 * Holds a fixed catalogue of the developer's apps as immutable records of icon drawable, display
 * name and store page address, split into three groups of two, three and twenty-three entries.
 * Each static method builds and returns a new ArrayList on every call, so a caller may add to or
 * reorder its copy without affecting later callers. The groups share no entry, so joining all
 * three, as fragment_app_list does, lists each app once.
 */
package com.dallavel.diet.OurApp;

import com.dallavel.diet.R;

import java.util.ArrayList;

/**
 * One of the developer's apps: its icon, name and store page. The lists below are the apps that
 * StartActivity's row picks from and that fragment_app_list shows in full.
 */
public class ourAppData {

    /**
     * Drawable resource id of the app's icon from the generated R class, set once by the
     * constructor.
     */
    private final int iconId;
    /**
     * Display name, shown as given rather than looked up from string resources.
     */
    private final String name;
    /**
     * Address of the app's store page, used as given; nothing here checks its form.
     */
    private final String url;

    /**
     * Stores the three values as given with no checks, so a null name or address passes through to
     * whoever draws or opens the entry.
     */
    public ourAppData(int iconId, String name, String url) {
        this.iconId = iconId;
        this.name = name;
        this.url = url;
    }

    public int getIconId() {
        return iconId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /** The apps that StartActivity picks three from at random. */
    public static ArrayList<ourAppData> pool() {
        // Twenty-three entries in a fixed order, which fragment_app_list keeps when it shows them
        // after the pinned and recipe apps.
        ArrayList<ourAppData> ourApps = new ArrayList<ourAppData>();

        // Each entry pairs an icon drawable with a display name and the store page that a tap
        // opens; the drawables are not numbered in list order, so an icon cannot be found from an
        // entry's position.
        ourApps.add(new ourAppData(R.drawable.logo2, "أوجد الأحتلافات الخمسة" , "https://play.google.com/store/apps/details?id=com.example.finddifferences"));
        ourApps.add(new ourAppData(R.drawable.logo3, "4 صور كلمة واحدة" , "https://play.google.com/store/apps/details?id=com.demo.fourPic1wordPuzzle"));
        ourApps.add(new ourAppData(R.drawable.logo4, "زخرفة النصوص الاحترافي" , "https://play.google.com/store/apps/details?id=com.example.Zakrafah"));
        ourApps.add(new ourAppData(R.drawable.logo5, "قصائد هشام الجخ" , "https://play.google.com/store/apps/details?id=ps.demo.HeshamPoems"));
        ourApps.add(new ourAppData(R.drawable.logo8, "لعبة : أوجد الصورة الشاذة" , "https://play.google.com/store/apps/details?id=com.example.ArfourPic1OddPuzzle"));
        ourApps.add(new ourAppData(R.drawable.logo11, "لعبة : اختبار ذكريات الطفولة" , "https://play.google.com/store/apps/details?id=com.demo.cartonPuzzle"));
        ourApps.add(new ourAppData(R.drawable.logo15, "صور حب ورومانسية" , "https://play.google.com/store/apps/details?id=com.example.ForLovers"));
        ourApps.add(new ourAppData(R.drawable.logo17, "نصائح تهمك في الحياة" , "https://play.google.com/store/apps/details?id=com.example.LifeTips"));
        ourApps.add(new ourAppData(R.drawable.logo6, "انت والحمل" , "https://play.google.com/store/apps/details?id=com.example.Pregnancy"));
        ourApps.add(new ourAppData(R.drawable.logo20, "صور حزن وفراق" , "https://play.google.com/store/apps/details?id=com.example.SadPics"));
        ourApps.add(new ourAppData(R.drawable.logo21, "أقوال وحكم بالصور" , "https://play.google.com/store/apps/details?id=com.example.Sayings1"));
        ourApps.add(new ourAppData(R.drawable.logo22, "نكت فرفش واضحك" , "https://play.google.com/store/apps/details?id=com.example.Nokat"));
        ourApps.add(new ourAppData(R.drawable.logo23, "معاني الأسماء" , "https://play.google.com/store/apps/details?id=com.example.NamesMeanings"));
        ourApps.add(new ourAppData(R.drawable.logo25, "العيد احلى مع" , "https://play.google.com/store/apps/details?id=com.example.EidAhla"));
        ourApps.add(new ourAppData(R.drawable.logo26, "رمضان احلى مع" , "https://play.google.com/store/apps/details?id=com.example.RamadnAhla"));
        ourApps.add(new ourAppData(R.drawable.logo29, "اكتب اسم حبيبك" , "https://play.google.com/store/apps/details?id=com.example.YourLoverName"));
        ourApps.add(new ourAppData(R.drawable.logo30, "اسمك واسم حبيبتك" , "https://play.google.com/store/apps/details?id=com.example.EsmkWhabibak"));
        ourApps.add(new ourAppData(R.drawable.logo31, "نصائح للشعر" , "https://play.google.com/store/apps/details?id=com.example.LengtheningHair"));
        ourApps.add(new ourAppData(R.drawable.logo32, "لعبة إكس أو" , "https://play.google.com/store/apps/details?id=com.example.TicTacToe"));
        ourApps.add(new ourAppData(R.drawable.logo35, "رسائل العيد" , "https://play.google.com/store/apps/details?id=com.example.EidMsgs"));
        ourApps.add(new ourAppData(R.drawable.logo36, "كومنتات فيس بوك" , "https://play.google.com/store/apps/details?id=com.example.fbComments"));
        ourApps.add(new ourAppData(R.drawable.logo9, "وصفات رمضان" , "https://play.google.com/store/apps/details?id=com.example.RamadanFood1"));
        ourApps.add(new ourAppData(R.drawable.logo16, "صور وأدعية إسلامية" , "https://play.google.com/store/apps/details?id=com.example.IslamicPics"));
        return ourApps;
    }

    /** The recipe and mood apps that StartActivity always shows. */
    public static ArrayList<ourAppData> recipeApps() {
        // Three entries; like the other groups, the list is rebuilt on each call, so the order
        // here is the order callers see.
        ArrayList<ourAppData> ourApps = new ArrayList<ourAppData>();

        ourApps.add(new ourAppData(R.drawable.logo19, "وصفات بيتزا" , "https://play.google.com/store/apps/details?id=com.example.Pizza1"));
        ourApps.add(new ourAppData(R.drawable.logo14, "وصفات طبخ الدجاج" , "https://play.google.com/store/apps/details?id=com.example.Chickens1"));
        ourApps.add(new ourAppData(R.drawable.logo18, "اختبر مزاجك من بصمة اصبعك" , "https://play.google.com/store/apps/details?id=com.example.moodscanner"));
        return ourApps;
    }

    /** The two apps that lead StartActivity's row. */
    public static ArrayList<ourAppData> pinnedApps() {
        // Two entries; fragment_app_list starts from this list and appends the others to it, so
        // these two lead the full list.
        ArrayList<ourAppData> ourApps = new ArrayList<ourAppData>();

        ourApps.add(new ourAppData(R.drawable.logo13, "حالات واتس اب" , "https://play.google.com/store/apps/details?id=com.example.WhatsAppsPics"));
        ourApps.add(new ourAppData(R.drawable.logo7, "حلويات 2016" , "https://play.google.com/store/apps/details?id=com.example.Sweet1"));
        return ourApps;
    }
}
