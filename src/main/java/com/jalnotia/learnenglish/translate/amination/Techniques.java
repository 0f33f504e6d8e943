package com.jalnotia.learnenglish.translate.amination;

public enum Techniques {
    FadeIn
}
