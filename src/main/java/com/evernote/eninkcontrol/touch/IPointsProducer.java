package com.evernote.eninkcontrol.touch;

/**
 * Interface for Filter, which can generate points for application's render
 */
public interface IPointsProducer
{
};
