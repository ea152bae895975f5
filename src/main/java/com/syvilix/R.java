package com.syvilix;

public final class R {
}
