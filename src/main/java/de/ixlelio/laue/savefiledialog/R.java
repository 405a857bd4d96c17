package de.ixlelio.laue.savefiledialog;

public final class R {
    private R() {
    }
}
