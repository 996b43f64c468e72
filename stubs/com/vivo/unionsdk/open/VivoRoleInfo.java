/*
 * Stand-in for the vivo union SDK: the game role that reportRoleInfo is given.
 */
package com.vivo.unionsdk.open;

public class VivoRoleInfo {
}
