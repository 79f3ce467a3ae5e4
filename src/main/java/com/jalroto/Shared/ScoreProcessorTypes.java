package com.jalroto.Shared;

/**
 * Marks a class that works with the score processor types of a match.
 */
public interface ScoreProcessorTypes {
}
