package unnamed;

public final class DriverNames {

    // the driver's class name without the package
    public static String of( String driver )
    {
        return driver.substring( driver.lastIndexOf( '.' ) + 1 );
    }
}
