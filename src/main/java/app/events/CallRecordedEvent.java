/*
 * Carries no data. Its class alone identifies the event.
 */
package app.events;

public class CallRecordedEvent {

}
