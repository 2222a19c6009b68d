package eu.lorvebex.sdm;

//Class to hold Item
public class StartpageItem {
    final SDMstartpage owner;
    String usedText;
    String totalText;
    long used;
    long total;
    String url;
    String category;

    /**
     * Strings start empty and non-null; used and total start at 1, not 0.
     */
    public StartpageItem(SDMstartpage sdmstartpage) {
        owner = sdmstartpage;
        usedText = "";
        totalText = "";
        used = 1;
        total = 1;
        url = "";
        category = "";
    }
}
