// Replacement for ConvenientBanner's CBViewHolderCreator: written from the app's callers.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
