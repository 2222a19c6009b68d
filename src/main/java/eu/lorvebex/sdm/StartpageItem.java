package eu.lorvebex.sdm;

//Class to hold Item
public class StartpageItem {
    final SDMstartpage owner;
    String title;
    String totalText;
    long firstSeen;
    long lastSeen;
    String url;
    String category;

    /**
     * Strings start empty and non-null; firstSeen and lastSeen start at 1, not 0.
     */
    public StartpageItem(SDMstartpage sdmstartpage) {
        owner = sdmstartpage;
        title = "";
        totalText = "";
        firstSeen = 1;
        lastSeen = 1;
        url = "";
        category = "";
    }
}
