/*
 * Holds a permission name with an optional access type and access node. There are no setters, and
 * the one-argument constructor leaves both optional values null.
 */
package com.cydavik.protocol.rdm.spi;

public class Permission implements com.cydavik.protocol.rdm.Permission
{
   private String name = null;
   private String accessType = null;
   private String accessNode = null;
   
   public Permission(String name) {
      this(name, null, null);
   }
   
   public Permission(String name, String accesstype, String accessnode) {
      this.name = name;
      this.accessType = accesstype;
      this.accessNode = accessnode;
   }
   
   public String getName() {
      return name;
   }
   
   public String getAccessType() {
      return accessType;
   }
   
   public String getAccessNode() {
      return accessNode;
   }
}
