/*
 * Holds a result code, message and data and renders them as three single-quoted JavaScript string
 * literals separated by commas, which are used as call arguments. Each value is escaped character
 * by character, so quotes, backslashes and line breaks inside it stay within its literal.
 */
package fox.core.view;

public class YuBridgeExecuteJsParam {
    private String code;
    private String message;
    private Object data;
    public YuBridgeExecuteJsParam(String code, String message, Object data){
        this.code = code;
        this.message = message;
        this.data = data;
    }
    /**
     * For code "0", message "it's" and null data, the output is '0','it\'s',''.
     */
    public String toJsString(){
        StringBuffer stringBuffer=new StringBuffer();
        stringBuffer.append("'");
        appendJsLiteralContent(stringBuffer, this.code);
        stringBuffer.append("',");
        stringBuffer.append("'");
        appendJsLiteralContent(stringBuffer, this.message);
        stringBuffer.append("',");
        stringBuffer.append("'");
        appendJsLiteralContent(stringBuffer, (this.data == null) ? "" : this.data.toString());
        stringBuffer.append("'");
        return stringBuffer.toString();
    }

    private static void appendJsLiteralContent(StringBuffer out, String value) {
        // A null value is written as the four letters null, so the result is the string 'null'
        // rather than a JavaScript null.
        if (value == null) {
            out.append("null");
            return;
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                case '<': out.append("\\u003C"); break;
                case '>': out.append("\\u003E"); break;
                case '\u2028': out.append("\\u2028"); break;
                case '\u2029': out.append("\\u2029"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04X", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
    }
}
