package com.evlazo.ink.bean;

/**
 * A correction point of a stroke. Stroke only keeps a list of them; nothing reads or writes one.
 */
public final class InkCorPoint {
}
