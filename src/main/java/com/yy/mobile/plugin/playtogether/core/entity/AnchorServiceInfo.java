package com.yy.mobile.plugin.playtogether.core.entity;

import java.util.List;

/**
 * The services (play categories) an anchor offers, as the "serviceInfo" JSON extra carries them.
 * Prices are in hundredths, the duration in seconds, as in CategoryBean.
 */
public class AnchorServiceInfo {
    private List<Service> list;

    public List<Service> getList() {
        return list;
    }

    public static class Service {
        private int id;
        private String name;
        private int duration;
        private int charge;
        private String uint;
        private int discount;
        private int discountPrice;

        public CategoryBean convertToCategoryBean() {
            CategoryBean category = new CategoryBean();
            category.id = id;
            category.name = name;
            category.duration = duration;
            category.charge = charge;
            category.uint = uint;
            category.discount = discount;
            category.discountPrice = discountPrice;
            return category;
        }
    }
}
