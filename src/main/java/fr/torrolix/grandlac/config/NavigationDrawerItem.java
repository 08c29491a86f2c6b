package fr.torrolix.grandlac.config;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;

/**
 * NavigationDrawerItem that holds, for each available items, the data required to display the view.
 */
public enum NavigationDrawerItem implements NavigationDrawerItemInterface {


    /**
     * Each entry pairs a view id resource name with a title string resource. A name matching no id
     * resolves to 0.
     */
    MENU_HOME                    ("navigationItemHome",                R.string.menu_label_accueil_base),
    MENU_SHOP                    ("navigationItemShop",                R.string.menu_label_shop_base),
    MENU_ACCOUNT                 ("navigation_drawer_tickets_account", R.string.menu_label_account_base),
    MENU_PROFILE                 ("navigation_drawer_tickets_profil",  R.string.menu_label_profile_profiling),
    MENU_DOCUMENTS               ("navigationDrawerSubItemDocument",   R.string.menu_label_docs),
    MENU_ACCOUNT_LAST_PURCHASES  ("navigation_drawer_tickets_last_purchases", R.string.menu_label_purchases_base),
    MENU_NEWS                    ("navigationItemNews",     R.string.menu_label_news),
    MENU_CONTACT                 ("navigationItemContact",  R.string.menu_label_contact_base),
    MENU_CGV                     ("navigationItemCgv"    ,  R.string.menu_label_cgv_base);

    public static final String NAVIGATION_POSITION = "NavigationPosition";

    /**
     * Resource name of the view id, resolved into mViewId on first use
     */
    private String mViewIdName;
    /**
     * lookup by name is done only if mViewId is not set
     */
    private int mViewId = -1;
    /**
     * The menu Title
     */
    private Integer mTitle;

    /**
     * The title is kept boxed so getTitle can return Integer without a new allocation each call.
     */
    NavigationDrawerItem(String pViewIdName, int pTitle) {
        mViewIdName = pViewIdName;
        mTitle = pTitle;
    }

    /**
     * Lazily resolves the id by resource name. getIdentifier returns 0 when the name is unknown; 0
     * is not below 0, so it is cached and never retried.
     */
    @Override
    public Integer getViewId() {
        // if mViewId is not set
        if (mViewId < 0) {
            mViewId = App.getContext().getResources().getIdentifier(mViewIdName, "id", App.getContext().getPackageName());
        }
        return mViewId;
    }



    @Override
    public Integer getTitle() {
        return mTitle;
    }

    /**
     *  When nothing is recognize, null is returned
     * @param pViewId to look for
     * @return NavigationDrawerItem or null when not found
     */
    public static NavigationDrawerItem getNavigationDrawerItemByViewId(int pViewId) {
        // Resolves each entry's id on first scan. The first match wins, so entries sharing an id,
        // for example two unknown names at 0, return the earlier one.
        for (NavigationDrawerItem ndi : NavigationDrawerItem.values()) {
            if (ndi.getViewId() == pViewId) {
                return ndi;
            }
        }
        return null;
    }

    /**
     * When nothing is recognized, returned value is null, else object
     * @param pNavigationDrawerItemInterface to retrieve definition for
     * @return NavigationDrawerItem or null when not found
     */
    public static NavigationDrawerItem getNavigationDrawerItem(NavigationDrawerItemInterface pNavigationDrawerItemInterface) {
        // A null interface or null id returns null rather than unboxing and throwing.
        if ((pNavigationDrawerItemInterface != null) && (pNavigationDrawerItemInterface.getViewId() != null))
            return NavigationDrawerItem.getNavigationDrawerItemByViewId(pNavigationDrawerItemInterface.getViewId());
        else
            return null;
    }

}
