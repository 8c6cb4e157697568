/*
 * Serializable holder of an owner id and a house name.
 */
package com.talvifen.doorapp.bean;

import java.io.Serializable;

/**
 * 业主（房屋）信息
 */
public class Owner implements Serializable {
    private String ownerId;
    private String houseName;
}
