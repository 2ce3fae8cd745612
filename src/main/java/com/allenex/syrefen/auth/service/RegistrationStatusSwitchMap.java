/*
 * Holds a lookup table from each RegistrationStatus constant's ordinal to a small case number, set
 * once when the class initializes, for use as the case value when switching over a status.
 */
package com.allenex.syrefen.auth.service;

import com.allenex.syrefen.api.mobile.entities.RegistrationStatus;

/**
 * Maps each {@link RegistrationStatus} constant to the case index used when switching over it.
 */
public final class RegistrationStatusSwitchMap {
    /**
     * Sized to the enum's length; any ordinal not set below stays 0.
     */
    public static final int[] $SwitchMap$com$allenex$syrefen$api$mobile$entities$RegistrationStatus = new int[RegistrationStatus.values().length];

    static {
        $SwitchMap$com$allenex$syrefen$api$mobile$entities$RegistrationStatus[RegistrationStatus.REGISTERED.ordinal()] = 1;
        $SwitchMap$com$allenex$syrefen$api$mobile$entities$RegistrationStatus[RegistrationStatus.PREMODERATION.ordinal()] = 2;
        $SwitchMap$com$allenex$syrefen$api$mobile$entities$RegistrationStatus[RegistrationStatus.DECLINED.ordinal()] = 3;
        $SwitchMap$com$allenex$syrefen$api$mobile$entities$RegistrationStatus[RegistrationStatus.UNKNOWN.ordinal()] = 4;
    }
}
