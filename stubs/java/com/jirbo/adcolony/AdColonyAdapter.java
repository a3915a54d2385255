// Stand-in for the AdColony mediation adapter class; only its class object is used (as a network extras key).
package com.jirbo.adcolony;

public class AdColonyAdapter {
}
