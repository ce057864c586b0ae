package cn.prirenia.com.yldial;

public final class R {
  private R() {
  }

  public static final class string {
    public static final int app_name = 2131427359;

    private string() {
    }
  }
}
