package com.zalvarex.ads.rotation.provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.zalvarex.placement.model.AdPlacement;
import com.zalvarex.placement.model.AdResponse;

/**
 * Determines the order and properties of the ads to load for one placement.
 * <p/>
 */
public abstract class AdUnitRotation<E extends AdPlacement> {

    private final AdResponse<E> source;
    private final List<E> adUnits = new ArrayList<>();

    public AdUnitRotation(AdResponse<E> source) {
        this.source = source;
        // The constructor builds a ready order, so next() works at once.
        refresh();
    }

    private void reloadFromSource() {
        // The full item list is restored, and the previous order and consumed units are discarded.
        adUnits.clear();
        adUnits.addAll(source.getItems());
    }

    private void sortByStrategy() {
        switch (source.getStrategy()) {
            case RANDOM:
            default:
                shuffleAndSort();
        }
    }

    private void shuffleAndSort() {
        final Random random = new Random();
        final Map<E, Integer> rolls = new HashMap<>();
        for (E adUnit : adUnits) {
            // The roll is random in [0, weight). A weight of 0 or less gives a roll of 0.
            rolls.put(adUnit, random.nextInt(Math.max(adUnit.getWeight(), 1)));
        }
        Collections.sort(adUnits, new Comparator<E>() {
            @Override
            public int compare(E lhs, E rhs) {
                // Higher priorities come first. Equal priorities are ordered by descending random
                // roll, so for priorities 3, 2, 2 the priority 3 unit is always first.
                if (lhs.getPriority() != rhs.getPriority()) {
                    return rhs.getPriority() - lhs.getPriority();
                }
                return rolls.get(rhs) - rolls.get(lhs);
            }
        });
    }

    public void refresh() {
        reloadFromSource();
        sortByStrategy();
    }

    public E next() {
        // Units are consumed as they are taken. The result is null once the list is empty, until
        // refresh().
        return adUnits.isEmpty() ? null : adUnits.remove(0);
    }

    public AdResponse<E> getSource() {
        return source;
    }
}
