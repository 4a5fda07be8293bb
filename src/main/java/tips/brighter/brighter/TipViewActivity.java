/*
 * WebViewActivity subtype that adds only a TIP_UUID key-name constant.
 */
package tips.brighter.brighter;

public class TipViewActivity extends WebViewActivity {

    public static String TIP_UUID = "tipUuid";

}
