/*
 * Holds the schema-version metadata key name and a SysInfoUtil reference set only by the private
 * constructor.
 */
package ge.platform.sys.sysinfo;

final class SysInfoKeys 
{  
    
    private SysInfoKeys(SysInfoUtil oObj) 
    {
        util=oObj;
    }
   static  final String metadataSchemaVerKey = "Metadata_Schema_Ver";
   final SysInfoUtil util;

}
