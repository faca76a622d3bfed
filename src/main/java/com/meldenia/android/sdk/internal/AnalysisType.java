/*
 * Names the game's milestones in a fixed order; inserting or moving a constant shifts the token
 * every later event is sent with.
 */
package com.meldenia.android.sdk.internal;

/**
 * Game events for analytics. The order matters: an event's Adjust token is
 * UzonePreferences.getAdjustEventTokens()[ordinal() + 1].
 */
public enum AnalysisType {
    MELDENIA_CreateCharacter,
    MELDENIA_CDNStart,
    MELDENIA_CDNComplete,
    MELDENIA_TutorialStart,
    MELDENIA_TutorialComplete,
    MELDENIA_First_Battlefield,
    MELDENIA_Complete_stage2_8,
    MELDENIA_Complete_stage3_5,
    MELDENIA_Player_level15,
    MELDENIA_Player_level20,
    MELDENIA_Player_level30,
    MELDENIA_Player_level40
}
