package org.galvivo.foundation;

/**
 * A message sender linked with a Unity GameObject.
 */
public interface UnityMessageSender {
    /**
     * @return Name of the linked GameObject, or null in case it is not linked.
     */
    String getGameObjectName();
}
