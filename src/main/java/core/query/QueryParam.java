package core.query;

/**
 * The trade query's input, read by Gson from the caller's JSON.
 */
public class QueryParam {

    public String out_trade_no;

    public String trade_no;

    public String partner_id;

    /** Password of the partner's PKCS#12 key store, "&lt;partner_id&gt;.pfx". */
    public String password_partner_pacs12;
}
