package belretec.ru;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int background = 0x7f05001d;
  }

  public static final class drawable {
    private drawable() {}

    public static int icon = 0x7f070092;
  }

  public static final class id {
    private id() {}

    public static int webview = 0x7f0801e3;
  }

  public static final class layout {
    private layout() {}

    public static int activity_main = 0x7f0b001c;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int icon = 0x7f0d0000;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0f001c;
  }

  public static final class style {
    private style() {}

    public static int theme = 0x7f100445;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules = 0x7f120000;

    public static int data_extraction_rules = 0x7f120001;
  }
}
