/*
 * Receives the statistics StatisticsMapper builds, or the error that stopped it; each fetch calls
 * one of them.
 */
package com.dramerio.quizoptions.mappers;

import com.dramerio.quizoptions.fragments.general.viewItems.StatisticsItem;

public interface IStatisticsFetchListener {

    void onStatisticsPrepared(StatisticsItem statisticsItem);

    void onFailure(Throwable throwable);
}
