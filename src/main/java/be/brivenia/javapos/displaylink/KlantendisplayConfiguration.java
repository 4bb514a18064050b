/*
 * Holds one display configuration: the implementation class name, the port, simulator settings,
 * and the window position and screen size. The constructor turns the numeric strings into ints,
 * and the package-private getters read them back.
 */
package be.brivenia.javapos.displaylink;

public class KlantendisplayConfiguration
{
     private String implementationClass = null;
     private boolean enabled = false;
     private String port = null;
     private String simulator = null;
     private boolean simulatorEnabled = false;
    private int positionX = 0;
    private int positionY = 0;
    private int screenX = 0;
    private int screenY = 0;

    /**
     * Each of the four coordinate strings must parse as an int, or the constructor throws
     * NumberFormatException. The Boolean arguments are auto-unboxed, so a null enabled or
     * simulatorEnabled throws a NullPointerException.
     */
    KlantendisplayConfiguration(String implementationClass,Boolean enabled, String port,String simulator, Boolean simulatorEnabled,String x,String y, String screenX,String screenY)
     {
         this.implementationClass = implementationClass;
         this.enabled = enabled;
         this.port = port;
         this.simulator = simulator;
         this.simulatorEnabled = simulatorEnabled;
         this.positionX = Integer.parseInt(x);
         this.positionY = Integer.parseInt(y);
         this.screenX = Integer.parseInt(screenX);
         this.screenY = Integer.parseInt(screenY);
     }

     String getImplementationClass() { return implementationClass; }
     boolean getEnabled() { return enabled; }
     String getPort() { return port; }
     String getSimulator() { return simulator; }
     boolean getSimulatorEnabled() { return simulatorEnabled; }
    int getPositionX() { return positionX; }
    int getPositionY() { return positionY; }
    int getScreenX() { return screenX; }
    int getScreenY() { return screenY; }

    @Override
    public String toString()
     {
         return "impl.=" + implementationClass + ", port="+ port + ", enabled=" + enabled + ", simulator="+simulator+", simulatorEnabled=" + simulatorEnabled + ", x=" + positionX + ", y=" + positionY + ", screenx="+screenX+", screeny="+screenY;
     }

    public static void main(String[] args) {
    }

}
