package ru.torlevel.app.shared;

public final class R {

    private R() {
    }
}
