/*
 * Incremental byte-pattern matcher for delimiters such as CRLF or the blank line that ends
 * headers. trigger scans a range for key and keeps the matched prefix length in index, so a match
 * split across successive buffers can complete on the next call.
 */
package fox.core.comm.http;

public class Trigger {

  public static byte[] HEADER_SPLITOR = {'\r', '\n', '\r', '\n'};

  public static byte[] SPLITOR = {'\r', '\n'};

  private byte[] key;
  private int index = 0;

  public Trigger(byte[] key) {
    this.key = key;
    this.index = 0;
  }

  public byte[] getKey() {
    return this.key;
  }

  public int getKeyLength() {
    return this.key.length;
  }

  public void reset() {
    this.index = 0;
  }

  public int trigger(byte[] src) {
    int result = this.trigger(src, 0, src.length);
    return result;
  }

  public int trigger(byte[] src, int srcFrom, int srcTo) {
    int result = -1;

    if (srcTo == -1) {
      srcTo = src.length;
    }
    int k = this.index;
    int i;
    for (i = srcFrom; i < srcTo && k < this.key.length; i++, k++) {
      if (this.key[k] != src[i]) {
        // 当前字节可能是新一轮匹配的开头
        k = this.key[0] == src[i] ? 0 : -1;
      }
    }

    // The result is the index of the last byte of the match; main's "abc\r\n12\r\ndef" with CRLF
    // yields 4. A partial match is carried over only when the scan reached the end of the whole
    // array, not merely srcTo.
    if (k == this.key.length) {
      result = i - 1;
      this.index = 0;
    } else if (k <= 0 || i != src.length) {
      this.index = 0;
    } else {
      this.index = k;		//表示当前匹配的字符的下一个位置
    }

    return result;
  }

  public static void main(String[] args) {

    String s = "abc\r\n12\r\ndef";
    System.out.println("length=" + s.length());
    byte[] bytes = s.getBytes();

    Trigger trigger = new Trigger(Trigger.SPLITOR);
    int index = trigger.trigger(bytes);
    System.out.println("index=" + index);
  }
}
