package nl.nl2312.rxcupboard2;

public final class R {
}
