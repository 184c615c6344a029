package kz.elmera.printer;

public final class R {
  private R() {}
}
