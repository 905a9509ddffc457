package app.network;

/**
 * Reply of the app-tour request; AppTourRequest only caches it.
 */
class ShowTourTask {
}
