/*
 * Unit categories, stored by name and parsed back with valueOf.
 */
package com.calvarex.leadsoldier3;

enum UnitType {

    MYSELF, ENNEMY, TREE, OBJECT, COW, SOLDIER;
}
